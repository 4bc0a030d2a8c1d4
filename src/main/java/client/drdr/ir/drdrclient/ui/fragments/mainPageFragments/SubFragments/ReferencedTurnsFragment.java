/*
 * Shows turns from the shared static MyTurnsFragment.turns whose status id is not 4 and whose
 * start time is at or before now, in reverse of the shared list's order. Loading, retry, tinting
 * and teardown follow the same steps as the other turn tabs. An empty shared list is re-checked
 * every 500 ms up to ten times; a null list is not re-checked. setActivity must be called before
 * the view is created, because the activity is handed to the adapter then.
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

public class ReferencedTurnsFragment extends Fragment {

    private View rootView;
    private MainActivity activity;
    /**
     * Retry counter for the empty-list case; it is never reset, so at most ten retries happen per
     * fragment instance.
     */
    private int tryAgain = 0;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_referenced_turns, container, false);

        // Fills the list before tinting the progress bar; both read views from the freshly
        // inflated rootView.
        initialRecyclerView();
        initialProgressBar();

        return rootView;
    }

    private void initialProgressBar() {

        ProgressBar progressBar = rootView.findViewById(R.id.progress_bar);
        // Below Lollipop the drawable is wrapped, tinted through DrawableCompat and unwrapped;
        // newer versions take a SRC_IN color filter in colorPrimary.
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

        // A null shared list schedules nothing, so the loading view stays on screen.
        if (MyTurnsFragment.turns != null) {
            if (MyTurnsFragment.turns.size() != 0) {
                loading.setVisibility(View.GONE);

                ArrayList<Turn> referencedTurns = new ArrayList<>();

                // Walking from the last index down reverses the order: qualifying shared turns A,
                // B, C are shown as C, B, A.
                for (int i = MyTurnsFragment.turns.size() - 1; i >= 0; i--) {
                    if (MyTurnsFragment.turns.get(i).getTurn_status_id() !=4) {
                        // The start time is parsed as seconds and multiplied by 1000 to compare
                        // with System.currentTimeMillis(), so a start of 1000 becomes 1,000,000
                        // ms; turns without a start time are left out.
                        if (MyTurnsFragment.turns.get(i).getStart_time() !=null && (Long.parseLong(MyTurnsFragment.turns.get(i).getStart_time())*1000 <= System.currentTimeMillis())) {
                            referencedTurns.add(MyTurnsFragment.turns.get(i));
                            emptyRecyclerView.setVisibility(View.GONE);
                        }
                    }
                }

                // create new adapter
                RecyclerViewAdapterTurn adapter = new RecyclerViewAdapterTurn(TurnCategory.past,
                        referencedTurns, activity);

                // set specifications of recycler view
                RecyclerView recyclerView = rootView.findViewById(R.id.recycler_view);
                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setFocusable(false);
                recyclerView.setNestedScrollingEnabled(false);
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                // A fixed cache of 20 rows is kept whatever the list length.
                recyclerView.setItemViewCacheSize(20);
                recyclerView.setDrawingCacheEnabled(true);
                recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);


            } else {
                // wait 500ms and try again to fill recyclerView
                new Handler().postDelayed(() -> {
                    // After ten retries, the next empty result hides the loading view instead of
                    // scheduling another attempt, about 5.5 seconds after the first try.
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
     * The arguments bundle is empty; the activity comes only from setActivity.
     */
    public static ReferencedTurnsFragment newInstance() {
        Bundle args = new Bundle();

        ReferencedTurnsFragment fragment = new ReferencedTurnsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setActivity(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDestroy() {
        // Any failure to clear the parent, such as a null parent, is caught and printed so
        // super.onDestroy still runs.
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
