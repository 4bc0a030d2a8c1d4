/*
 * Builds the list of turns whose status id is 4 from the shared static MyTurnsFragment.turns and
 * shows it in a RecyclerView, largest delete date first and turns without a delete date last.
 * onCreateView inflates the layout, fills the list, then tints the progress bar. If the shared
 * list is empty, the fill is retried every 500 ms up to ten times; if it is null, nothing is
 * retried. setActivity and setMyTurnsFragment must be called before the view is created, because
 * both values go into the adapter at that point. A pending MainActivity.lastTurnTrackingNumber
 * scrolls the list to that turn once and is then cleared.
 */
package client.drdr.ir.drdrclient.ui.fragments.mainPageFragments.SubFragments;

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
import client.drdr.ir.drdrclient.adapters.recyclerViewAdapters.RecyclerViewAdapterTurn;
import client.drdr.ir.drdrclient.enums.TurnCategory;
import client.drdr.ir.drdrclient.models.Turn;
import client.drdr.ir.drdrclient.ui.activities.MainActivity;
import client.drdr.ir.drdrclient.ui.fragments.mainPageFragments.MyTurnsFragment;

import java.util.ArrayList;
import java.util.Collections;

public class CanceledTurnsFragment extends Fragment {

    private MainActivity activity;
    private View rootView;
    private MyTurnsFragment myTurnsFragment;
    /**
     * Counts delayed retries of initialRecyclerView while the shared list is empty; it is never
     * reset, so the limit of ten covers the whole life of this fragment instance.
     */
    private int tryAgain = 0;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_canceled_turns, container, false);

        // The list is filled before the progress bar is tinted; both look up views in rootView, so
        // the inflate above must come first.
        initialRecyclerView();
        initialProgressBar();

        return rootView;
    }

    /**
     * The arguments bundle is empty, so the activity and parent fragment reach this fragment only
     * through the setters.
     */
    public static CanceledTurnsFragment newInstance() {
        Bundle args = new Bundle();

        CanceledTurnsFragment fragment = new CanceledTurnsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private MyTurnsFragment getMyTurnsFragment() {
        return myTurnsFragment;
    }

    public void setMyTurnsFragment(MyTurnsFragment myTurnsFragment) {
        this.myTurnsFragment = myTurnsFragment;
    }

    private void initialProgressBar() {

        ProgressBar progressBar = rootView.findViewById(R.id.progress_bar);
        // Below Lollipop the drawable is wrapped so DrawableCompat can tint it, then unwrapped and
        // set back; newer versions get a SRC_IN color filter in colorPrimary directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            Drawable mDrawable = progressBar.getIndeterminateDrawable();
            mDrawable = DrawableCompat.wrap(mDrawable);
            DrawableCompat.setTint(mDrawable, ContextCompat.getColor(getContext(), R.color.colorPrimary));
            progressBar.setIndeterminateDrawable(DrawableCompat.unwrap(mDrawable));
        }else {
            progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.colorPrimary), android.graphics.PorterDuff.Mode.SRC_IN);
        }
    }

    private void initialRecyclerView() {

        final RelativeLayout loading = rootView.findViewById(R.id.loading);
        final View emptyRecyclerView = rootView.findViewById(R.id.gone_layout);

        // When the shared list is still null, no retry is scheduled, so the loading view stays
        // visible.
        if (MyTurnsFragment.turns != null) {
            if (MyTurnsFragment.turns.size() != 0) {
                // visibility of loading image
                loading.setVisibility(View.GONE);

                // The empty-state layout is hidden as soon as one turn matches, so it stays
                // visible when none do.
                ArrayList<Turn> canceledTurns = new ArrayList<>();
                for (int i = 0; i < MyTurnsFragment.turns.size(); i++) {
                    if (MyTurnsFragment.turns.get(i).getTurn_status_id() ==4) {
                        canceledTurns.add(MyTurnsFragment.turns.get(i));
                        emptyRecyclerView.setVisibility(View.GONE);
                    }
                }

                // turn date list

                ArrayList<Long> turnUpdateDate = new ArrayList<>();
                // Turns without a delete date are skipped here and appended after the dated ones
                // below; a date that is not a numeric string makes parseLong throw
                // NumberFormatException.
                for (int i=0; i<canceledTurns.size(); i++){
                    if (canceledTurns.get(i).getDelete_date() !=null)
                    turnUpdateDate.add(Long.parseLong(canceledTurns.get(i).getDelete_date()));
                }

                // sort arraylist by date
                Collections.sort(turnUpdateDate);

                // Sorting then reversing puts the largest value first: dates 100, 300, 200 become
                // 100, 200, 300 and then 300, 200, 100.
                Collections.reverse(turnUpdateDate);

                // find turns of date sort and add them to sort arraylist
                ArrayList<Turn> sortTurnsByDate = new ArrayList<>();
                // Rebuilds the turn order from the sorted dates. For each date the first turn with
                // that exact date not taken yet is taken, then the inner search stops.
                for (int j=0; j<turnUpdateDate.size(); j++)
                {
                    // With two turns both dated 200, the first 200 entry takes the earlier turn
                    // and the second entry skips it because it is already in the sorted list, so
                    // each dated turn appears once.
                    for (int i = 0; i < canceledTurns.size(); i++) {
                        if (canceledTurns.get(i).getDelete_date() != null && !sortTurnsByDate.contains(canceledTurns.get(i))){
                            long itemDate = Long.parseLong(canceledTurns.get(i).getDelete_date());
                            if (itemDate == turnUpdateDate.get(j)){
                                sortTurnsByDate.add( canceledTurns.get(i));
                                break;
                            }
                        }
                    }
                }

                // Undated turns keep the relative order they had in the shared list.
                for (int i = 0; i < canceledTurns.size(); i++) {
                    if (canceledTurns.get(i).getDelete_date() == null){
                        sortTurnsByDate.add( canceledTurns.get(i));
                    }
                }

                // create new adapter
                RecyclerViewAdapterTurn adapter =
                        new RecyclerViewAdapterTurn(
                                TurnCategory.canceled,
                                sortTurnsByDate,
                                activity,
                                rootView,
                                getMyTurnsFragment()
                        );

                // set specifications of recycler view
                RecyclerView recyclerView = rootView.findViewById(R.id.recycler_view);
                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setFocusable(false);
                recyclerView.setNestedScrollingEnabled(false);
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                // The view cache is sized to the number of matching turns so rows scrolled off
                // screen are kept rather than rebound.
                recyclerView.setItemViewCacheSize(canceledTurns.size());
                recyclerView.setDrawingCacheEnabled(true);
                recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);


                // positions must match the adapter's (sorted) list
                if (MainActivity.lastTurnTrackingNumber != null){
                    // The loop does not stop at a match, so if several turns share the tracking
                    // number, the position of the last one is used.
                    for (int i=0; i< sortTurnsByDate.size(); i++){
                        if (sortTurnsByDate.get(i).getTracking_number().equals(MainActivity.lastTurnTrackingNumber)){
                            recyclerView.smoothScrollToPosition(i);
                        }
                    }
                    // Cleared whether or not a turn matched, so the scroll request is used once;
                    // TakenTurnsFragment reads and clears the same static field.
                    MainActivity.lastTurnTrackingNumber = null;
                }

            } else {
                // wait 500ms and try again to fill recyclerView
                new Handler().postDelayed(() -> {
                    // Ten retries follow the first attempt, so an empty list hides the loading
                    // view after eleven 500 ms waits, about 5.5 seconds.
                    if (tryAgain <10) {
                        tryAgain++;
                        initialRecyclerView();
                    }else {
                        // gone loading gif
                        loading.setVisibility(View.GONE);
                    }
                }, 500);
            }
        }
    }

    public void setActivity(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDestroy() {
        // Removes every child of the view's parent; if the parent is null or is not a ViewGroup,
        // the exception is caught and printed so super.onDestroy still runs.
        if (rootView != null) {
            try {
                ViewGroup parentViewGroup = (ViewGroup) rootView.getParent();
                parentViewGroup.removeAllViews();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }
}
