/*
 * Shows the turns from the shared static OfflineModeTurnsActivity.turns list whose status id is 4,
 * with those carrying a delete date first (newest date first) and undated ones last. onCreateView
 * inflates the layout and calls start, which fills the recycler view before it tints the progress
 * bar. While the shared list is empty, the fill is retried on a 500 ms delay up to ten times. A
 * null list ends the attempt with no retry. A pending tracking number in MainActivity scrolls the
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
import client.drdr.ir.drdrclient.ui.fragments.mainPageFragments.MyTurnsFragment;

import java.util.ArrayList;
import java.util.Collections;

public class OfflineCanceledTurnsFragment extends Fragment {

    private View rootView;

    private MyTurnsFragment myTurnsFragment;

    /**
     * Counts delayed refill attempts; it is only ever incremented, so one instance retries at most
     * ten times, about five seconds in all.
     */
    private int tryAgain = 0;

    public OfflineCanceledTurnsFragment() {

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_canceled_turns_offline, container, false);
        start();
        return rootView;
    }

    public void start() {
        initialRecyclerView();
        initialProgressBar();
    }

    /**
     * An empty Bundle is attached so getArguments returns a non-null bundle even though no
     * argument is passed.
     */
    public static OfflineCanceledTurnsFragment newInstance() {
        Bundle args = new Bundle();
        OfflineCanceledTurnsFragment fragment = new OfflineCanceledTurnsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private MyTurnsFragment getMyTurnsFragment() {
        return this.myTurnsFragment;
    }

    /**
     * Stores the reference the caller hands in; nothing else in this class assigns the field.
     */
    public void setMyTurnsFragment(MyTurnsFragment myTurnsFragment) {
        this.myTurnsFragment = myTurnsFragment;
    }

    /**
     * Colors the indeterminate spinner with colorPrimary: below API 21 through a DrawableCompat
     * tint on the wrapped drawable, from 21 on through an SRC_IN color filter that keeps the
     * drawable's alpha but replaces its color.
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

        // A null shared list ends here with the loading view left visible and no retry scheduled.
        if (OfflineModeTurnsActivity.turns == null){
            return;
        }

        if (OfflineModeTurnsActivity.turns.size() != 0) {
            loading.setVisibility(View.GONE);
            ArrayList<Turn> filteredTurns = new ArrayList<>();
            for (int i = 0; i < OfflineModeTurnsActivity.turns.size(); i++) {
                // gone_layout is hidden as soon as one turn with status id 4 is found, so it stays
                // shown when none match.
                if (OfflineModeTurnsActivity.turns.get(i).getTurn_status_id() == 4){
                    filteredTurns.add(OfflineModeTurnsActivity.turns.get(i));
                    view.setVisibility(View.GONE);
                }
            }

            ArrayList<Long> deleteDates = new ArrayList<>();

            for (int i = 0; i < filteredTurns.size(); i++) {
                // Delete dates are held as strings and parsed to long, so a non-numeric value
                // throws NumberFormatException here; null dates are skipped before parsing.
                if(filteredTurns.get(i).getDelete_date() != null) {
                    deleteDates.add(Long.parseLong(filteredTurns.get(i).getDelete_date()));
                }
            }

            // Ascending sort then reverse gives newest first: dates 30, 10, 30 become 10, 30, 30
            // and then 30, 30, 10.
            Collections.sort(deleteDates);
            Collections.reverse(deleteDates);

            ArrayList<Turn> turns = new ArrayList<>();
            // For each date, the break keeps only the first turn in filtered order that carries
            // it and is not listed yet.
            for (int j = 0; j < deleteDates.size(); j++) {
                for (int k = 0; k < filteredTurns.size(); k++) {
                    // Duplicate dates still place each dated turn: with two turns at 30, the first
                    // 30 takes the earlier turn, and the second 30 skips it because contains finds
                    // it already added, so it takes the later one.
                    if (filteredTurns.get(k).getDelete_date() != null && !turns.contains(filteredTurns.get(k)) && Long.parseLong(filteredTurns.get(k).getDelete_date()) == deleteDates.get(j)) {
                        turns.add(filteredTurns.get(k));
                        break;
                    }
                }
            }
            // Turns with no delete date are appended after all dated ones, in their order within
            // the shared list.
            for (int i = 0; i < filteredTurns.size(); i++) {
                if (filteredTurns.get(i).getDelete_date() == null) {
                    turns.add(filteredTurns.get(i));
                }
            }

            RecyclerViewAdapterTurnOffline adapterTurnOffline = new RecyclerViewAdapterTurnOffline(TurnCategory.canceled, turns, getActivity());
            RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setFocusable(false);
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setAdapter(adapterTurnOffline);
            adapterTurnOffline.notifyDataSetChanged();
            // Sized to the number of filtered turns so that many rows can stay cached off screen.
            recyclerView.setItemViewCacheSize(filteredTurns.size());
            recyclerView.setDrawingCacheEnabled(true);
            recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);

            // Every turn whose tracking number matches triggers a scroll, so the last match
            // decides the position; the number is then set to null whether or not a match was
            // found, so a later rebuild does not scroll again.
            if (MainActivity.lastTurnTrackingNumber != null) {
                for (int i = 0; i < turns.size(); i++) {
                    if (turns.get(i).getTracking_number().equals(MainActivity.lastTurnTrackingNumber)) {
                        recyclerView.smoothScrollToPosition(i);
                    }
                }
                MainActivity.lastTurnTrackingNumber = null;
            }
        }else {
            // On an empty list the method runs again after 500 ms on a Handler for the current
            // thread's looper; once tryAgain reaches ten, the loading view is hidden instead and
            // gone_layout keeps its state.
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
}
