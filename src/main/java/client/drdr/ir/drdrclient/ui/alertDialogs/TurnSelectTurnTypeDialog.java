/*
 * Shows a titleless, transparent-background dialog holding one vertical list whose rows come from
 * RecyclerViewAdapterTurnSelectTurnTypeInDialog. It receives the turn info, the
 * EnterTurnInfoFragment and this dialog, so handling of a chosen turn type lives in that adapter.
 * Setup runs once in onCreate through initRecyclerView.
 */
package client.drdr.ir.drdrclient.ui.alertDialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import client.drdr.ir.drdrclient.R;
import client.drdr.ir.drdrclient.adapters.recyclerViewAdapters.RecyclerViewAdapterTurnSelectTurnTypeInDialog;
import client.drdr.ir.drdrclient.models.TurnInfo;
import client.drdr.ir.drdrclient.ui.fragments.turnsGivingFragments.EnterTurnInfoFragment;

public class TurnSelectTurnTypeDialog extends Dialog {

    private Activity activity;
    private EnterTurnInfoFragment enterTurnInfoFragment;
    private TurnInfo turnInfo;

    public TurnSelectTurnTypeDialog(Activity activity, TurnInfo turnInfo, EnterTurnInfoFragment enterTurnInfoFragment) {
        super(activity);
        this.activity = activity;
        this.turnInfo = turnInfo;
        this.enterTurnInfoFragment = enterTurnInfoFragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.turn_select_turn_type_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        getWindow().getAttributes().windowAnimations = R.style.selectDialogAnimation;

        // Has to run after setContentView, because the list is looked up in the content view and
        // would be null before it exists.
        initRecyclerView();

    }


    /**
     * SET UP RECYCLER VIEW
     */
    private void initRecyclerView() {
        final RecyclerView resultRecyclerView = findViewById(R.id.recycler_view);

        // This dialog is passed in with the turn info and fragment, so the adapter holds a
        // reference to it.
        final RecyclerViewAdapterTurnSelectTurnTypeInDialog recAdapterTurnType = new RecyclerViewAdapterTurnSelectTurnTypeInDialog(activity,
                turnInfo,
                enterTurnInfoFragment,
                this);

        resultRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        resultRecyclerView.setFocusable(false);
        // Nested scrolling is disabled, so scroll gestures stay within this list rather than
        // passing to a scrolling parent.
        resultRecyclerView.setNestedScrollingEnabled(false); // disable nested scrolling
        resultRecyclerView.setAdapter(recAdapterTurnType);
        // Triggers a full rebind of the rows as soon as the adapter is set.
        recAdapterTurnType.notifyDataSetChanged();
        // Keeps up to 50 off-screen item views ready, so they are not rebound when scrolled back
        // into view.
        resultRecyclerView.setItemViewCacheSize(50);
        resultRecyclerView.setDrawingCacheEnabled(true);
        resultRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
    }

}
