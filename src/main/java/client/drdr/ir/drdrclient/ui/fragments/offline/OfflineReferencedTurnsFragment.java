/*
 * Lists turns from the shared static OfflineModeTurnsActivity.turns list whose status id is not 4
 * and whose start time has already passed, starting from the end of the shared list. onCreateView
 * inflates the layout and calls start, which fills the recycler view and then tints the progress
 * bar. Start times are read as seconds and scaled to milliseconds for the comparison with the
 * clock. An empty shared list is checked again every 500 ms up to ten times before the loading
 * view is hidden. A null list stops at once.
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
import client.drdr.ir.drdrclient.ui.activities.OfflineModeTurnsActivity;

import java.util.ArrayList;

public class OfflineReferencedTurnsFragment extends Fragment {

    private View rootView;

    /**
     * Retry counter for the delayed refill; it is only ever incremented, so one instance retries
     * ten times at most.
     */
    private int tryAgain = 0;

    public OfflineReferencedTurnsFragment() {

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_referenced_turns_offline, container, false);
        start();
        return rootView;
    }

    public void start() {
        initialRecyclerView();
        initialProgressBar();
    }

    /**
     * Tints the spinner with colorPrimary, using a DrawableCompat tint below API 21 and an SRC_IN
     * color filter that keeps alpha from 21 on.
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

        // With a null list the method returns without scheduling a retry, leaving the loading view
        // shown.
        if (OfflineModeTurnsActivity.turns == null){
            return;
        }

        if (OfflineModeTurnsActivity.turns.size() != 0) {
            loading.setVisibility(View.GONE);
            ArrayList<Turn> pastTurns = new ArrayList<>();
            // Walking from the last index down gives the result in the reverse of the shared
            // list's order.
            for (int i = (OfflineModeTurnsActivity.turns.size() - 1); i >= 0; i--) {
                // A start time of "90" becomes 90000 ms, and the turn is kept when that is at or
                // before the current time; a null start time is rejected before parsing.
                if (OfflineModeTurnsActivity.turns.get(i).getTurn_status_id() != 4 && OfflineModeTurnsActivity.turns.get(i).getStart_time() != null && (Long.parseLong(OfflineModeTurnsActivity.turns.get(i).getStart_time()) * 1000) <= System.currentTimeMillis()){
                    pastTurns.add(OfflineModeTurnsActivity.turns.get(i));
                    // gone_layout is hidden on the first kept turn and stays visible if no turn
                    // qualifies.
                    view.setVisibility(View.GONE);
                }
            }

            RecyclerViewAdapterTurnOffline adapterTurnOffline = new RecyclerViewAdapterTurnOffline(TurnCategory.past, pastTurns, getActivity());
            RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setFocusable(false);
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setAdapter(adapterTurnOffline);
            adapterTurnOffline.notifyDataSetChanged();
            // The view cache is fixed at 20 items here, while the other two fragments size it to
            // their filtered list.
            recyclerView.setItemViewCacheSize(20);
            recyclerView.setDrawingCacheEnabled(true);
            recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
        }else {
            // After 500 ms the method runs again on the current thread's looper; once tryAgain
            // reaches ten, the loading view is hidden instead.
            new Handler().postDelayed(() -> {
                if (tryAgain < 10) {
                    tryAgain++;
                    initialRecyclerView();
                }else {
                    loading.setVisibility(View.GONE);
                }
            },500);
        }
    }

    /**
     * The empty Bundle makes getArguments non-null even though no arguments are set.
     */
    public static OfflineReferencedTurnsFragment newInstance() {
        Bundle args = new Bundle();
        OfflineReferencedTurnsFragment fragment = new OfflineReferencedTurnsFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
