/*
 * Lists turns from the shared static OfflineModeTurnsActivity.turns list whose status id is not 4
 * and whose start time is now or later, keeping the shared list's order. onCreateView inflates the
 * layout and calls start, which fills the recycler view before it tints the progress bar. An empty
 * shared list is checked again every 500 ms up to ten times, after which the loading view is
 * hidden. A null list stops with no retry. A pending tracking number in MainActivity scrolls the
 * list to the matching turn and is then cleared.
 */
package client.drdr.ir.drdrclient.ui.fragments.offline;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import client.drdr.ir.drdrclient.R;
import client.drdr.ir.drdrclient.adapters.recyclerViewAdapters.offline.RecyclerViewAdapterTurnOffline;
import client.drdr.ir.drdrclient.enums.TurnCategory;
import client.drdr.ir.drdrclient.models.Turn;
import client.drdr.ir.drdrclient.ui.activities.MainActivity;
import client.drdr.ir.drdrclient.ui.activities.OfflineModeTurnsActivity;

import java.util.ArrayList;

public class OfflineTakenTurnsFragment extends Fragment {

    private View rootView;

    /**
     * Counts delayed retries; it only grows, so one instance retries at most ten times, roughly
     * five seconds in all.
     */
    private int tryAgain = 0;

    public OfflineTakenTurnsFragment() {

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_taken_turns_offline, container, false);
        start();
        return rootView;
    }

    public void start() {
        initialRecyclerView();
        initialProgressBar();
    }

    /**
     * Tints the spinner with colorPrimary: a DrawableCompat tint on the wrapped drawable below API
     * 21, and an SRC_IN color filter that keeps alpha from 21 on.
     */
    private void initialProgressBar() {
        ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        if (Build.VERSION.SDK_INT < 21) {
            Drawable wrapDrawable = DrawableCompat.wrap(progressBar.getIndeterminateDrawable());
            DrawableCompat.setTint(wrapDrawable, ContextCompat.getColor(getContext(), R.color.colorPrimary));
            progressBar.setIndeterminateDrawable(DrawableCompat.unwrap(wrapDrawable));
        } else {
            progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        }
    }

    private void initialRecyclerView() {
        RelativeLayout loading = (RelativeLayout) rootView.findViewById(R.id.loading);
        View view = rootView.findViewById(R.id.gone_layout);

        // A null list returns at once, leaving the loading view visible and scheduling no retry.
        if (OfflineModeTurnsActivity.turns == null) {
            return;
        }

        if (OfflineModeTurnsActivity.turns.size() != 0) {
            loading.setVisibility(View.GONE);
            ArrayList<Turn> futureTurns = new ArrayList<>();
            for (int i = 0; i < OfflineModeTurnsActivity.turns.size(); i++) {
                // Start times are seconds: "90" becomes 90000 ms, and the turn is kept when that
                // is at or after the current time; a null start time is rejected before parsing.
                if (OfflineModeTurnsActivity.turns.get(i).getTurn_status_id() != 4 && OfflineModeTurnsActivity.turns.get(i).getStart_time() != null && (Long.parseLong(OfflineModeTurnsActivity.turns.get(i).getStart_time()) * 1000) >= System.currentTimeMillis()){
                    futureTurns.add(OfflineModeTurnsActivity.turns.get(i));
                    // gone_layout is hidden once a turn qualifies and stays visible when none
                    // does.
                    view.setVisibility(View.GONE);
                }
            }

            RecyclerViewAdapterTurnOffline adapterTurnOffline = new RecyclerViewAdapterTurnOffline(TurnCategory.futrue, futureTurns, getActivity());
            RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setFocusable(false);
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setAdapter(adapterTurnOffline);
            adapterTurnOffline.notifyDataSetChanged();
            // The cache is sized to the number of kept turns so each row can stay cached off
            // screen.
            recyclerView.setItemViewCacheSize(futureTurns.size());
            recyclerView.setDrawingCacheEnabled(true);
            recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);

            // Each matching tracking number triggers a scroll, so the last match wins; the pending
            // number is cleared afterwards even with no match, so later rebuilds do not scroll.
            if (MainActivity.lastTurnTrackingNumber != null) {
                for (int i = 0; i < futureTurns.size(); i++) {
                    if (futureTurns.get(i).getTracking_number().equals(MainActivity.lastTurnTrackingNumber)) {
                        recyclerView.smoothScrollToPosition(i);
                    }
                }
                MainActivity.lastTurnTrackingNumber = null;
            }
        } else {
            // On an empty list the method is posted again after 500 ms on the current thread's
            // looper until tryAgain reaches ten, and then only the loading view is hidden.
            new Handler().postDelayed(() -> {
                if (tryAgain < 10) {
                    tryAgain++;
                    initialRecyclerView();
                } else {
                    loading.setVisibility(View.GONE);
                }
            }, 500);
        }
    }

    /**
     * An empty Bundle is set so getArguments is non-null even though nothing is passed.
     */
    public static OfflineTakenTurnsFragment newInstance() {
        Bundle args = new Bundle();
        OfflineTakenTurnsFragment fragment = new OfflineTakenTurnsFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
