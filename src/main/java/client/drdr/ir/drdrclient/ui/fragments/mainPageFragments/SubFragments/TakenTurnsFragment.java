/*
 * Shows turns from the shared static MyTurnsFragment.turns whose status id is not 4 and whose
 * start time is at or after now, in the shared list's order. It also wires a button that plays an
 * animation and then switches the bottom bar to the Home tab. An empty shared list is re-checked
 * every 500 ms up to ten times; a null one is not. setActivity and setMyTurnsFragment must be
 * called before the view is created, because both go into the adapter then. A pending
 * MainActivity.lastTurnTrackingNumber makes the list scroll to that turn once and is then cleared.
 */
package client.drdr.ir.drdrclient.ui.fragments.mainPageFragments.SubFragments;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import client.drdr.ir.drdrclient.enums.FragmentsType;
import client.drdr.ir.drdrclient.enums.TurnCategory;
import client.drdr.ir.drdrclient.models.Turn;
import client.drdr.ir.drdrclient.ui.activities.MainActivity;
import client.drdr.ir.drdrclient.ui.fragments.mainPageFragments.MyTurnsFragment;

import java.util.ArrayList;

public class TakenTurnsFragment extends Fragment {

    private MainActivity activity;
    private View rootView;
    /**
     * Counts retries while the shared list is empty; it is never reset, so the ten-retry limit
     * spans the fragment's life.
     */
    private int tryAgain = 0;
    /**
     * Set through setMyTurnsFragment and passed to the adapter when the list is built; until then
     * it is null.
     */
    MyTurnsFragment myTurnsFragment;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_taken_turns, container, false);

        initialRecyclerView();
        initialProgressBar();
        // The click listener reads activity only when clicked, so setActivity may come after this
        // call but must come before the first click.
        initActinListener();

        return rootView;
    }

    private void initActinListener() {
        final RelativeLayout goToHome = rootView.findViewById(R.id.go_to_home);

        // The 500 ms delay lets the cat_anim animation play before the bottom bar selects the Home
        // index.
        goToHome.setOnClickListener(v -> {
            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.cat_anim);
            goToHome.startAnimation(animation);

            // wait to finish animation then move to home page
            new Handler().postDelayed(() -> activity.getBottomBar().setSelectedIndex(FragmentsType.Home.getValue(), true), 500);
        });
    }

    private void initialProgressBar() {

        ProgressBar progressBar = rootView.findViewById(R.id.progress_bar);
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
        View emptyRecyclerView = rootView.findViewById(R.id.gone_layout);

        // A null shared list schedules no retry, leaving the loading view visible.
        if (MyTurnsFragment.turns != null) {
            if (MyTurnsFragment.turns.size() != 0){

                 //visibility of loading image
                loading.setVisibility(View.GONE);

                // find taken turns
                ArrayList<Turn> takenTurn = new ArrayList<>();
                // Scanning forward keeps the shared list's order, unlike the reversed scan in
                // ReferencedTurnsFragment.
                for (int i = 0; i < MyTurnsFragment.turns.size(); i++) {
                    if (MyTurnsFragment.turns.get(i).getTurn_status_id() !=4) {
                        // The start time is taken as seconds and multiplied by 1000 to compare
                        // with the current millisecond clock; a turn starting at 2000 s counts
                        // while now is at most 2,000,000 ms, and turns without a start time are
                        // skipped.
                        if (MyTurnsFragment.turns.get(i).getStart_time() !=null && (Long.parseLong(MyTurnsFragment.turns.get(i).getStart_time())*1000 >= System.currentTimeMillis())) {
                            takenTurn.add(MyTurnsFragment.turns.get(i));
                            emptyRecyclerView.setVisibility(View.GONE);
                        }
                    }
                }

                // create new adapter
                RecyclerViewAdapterTurn adapter =
                        new RecyclerViewAdapterTurn(
                                TurnCategory.futrue,
                                takenTurn,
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
                // The view cache is sized to the number of listed turns so no row is rebound while
                // scrolling.
                recyclerView.setItemViewCacheSize(takenTurn.size());
                recyclerView.setDrawingCacheEnabled(true);
                recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);

                if (MainActivity.lastTurnTrackingNumber != null){
                    // Every match scrolls, so when several turns share the tracking number, the
                    // last match decides the final position.
                    for (int i=0; i< takenTurn.size(); i++){
                        if (takenTurn.get(i).getTracking_number().equals(MainActivity.lastTurnTrackingNumber)){
                            recyclerView.smoothScrollToPosition(i);
                        }
                    }
                    // Cleared after the search, matched or not, so the scroll happens once;
                    // CanceledTurnsFragment reads and clears the same static field.
                    MainActivity.lastTurnTrackingNumber = null;
                }
            }
            else {
                // wait 500ms and try again to fill recyclerView
                new Handler().postDelayed(() -> {
                    // The first attempt plus ten retries gives eleven 500 ms waits, about 5.5
                    // seconds, before the loading view is hidden.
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

    /**
     * The arguments bundle is empty; the activity and parent fragment come only from the setters.
     */
    public static TakenTurnsFragment newInstance() {
        Bundle args = new Bundle();

        TakenTurnsFragment fragment = new TakenTurnsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public MyTurnsFragment getMyTurnsFragment() {
        return myTurnsFragment;
    }

    public void setMyTurnsFragment(MyTurnsFragment myTurnsFragment) {
        this.myTurnsFragment = myTurnsFragment;
    }

    public void setActivity(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDestroy() {
        // Clears all children of the view's parent; if the parent is null or not a ViewGroup, the
        // exception is printed and super.onDestroy still runs.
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
