/*
 * Lists specialty names inside a SearchSpecialtyDialog, one per row, and dismisses the dialog when
 * any row is tapped. The empty flag is fixed when the adapter is built and colours every row's
 * name red. setAnimation tracks the highest position it has animated in lastPosition.
 */
package client.drdr.ir.drdrclient.adapters.recyclerViewAdapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import client.drdr.ir.drdrclient.R;
import client.drdr.ir.drdrclient.models.Specialty;
import client.drdr.ir.drdrclient.ui.alertDialogs.SearchSpecialtyDialog;

import java.util.ArrayList;

public class RecyclerViewAdapterSearchSpecialtyDialog
        extends RecyclerView.Adapter<RecyclerViewAdapterSearchSpecialtyDialog.ViewHolder> {

    public Activity activity;
    private ArrayList<Specialty> itemsData;
    private SearchSpecialtyDialog searchSpecialtyDialog;
    /**
     * Never changes after construction. When true, every row that is bound gets red text.
     */
    private boolean empty;

    public RecyclerViewAdapterSearchSpecialtyDialog(ArrayList<Specialty> itemsData, Activity activity, SearchSpecialtyDialog searchSpecialtyDialog, boolean empty) {
        this.itemsData = itemsData;
        this.activity = activity;
        this.searchSpecialtyDialog = searchSpecialtyDialog;
        this.empty = empty;
    }

    /**
     * The highest position setAnimation has animated so far. Starting at -1 lets position 0
     * animate too.
     */
    private int lastPosition = -1;

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_item_search_specialty_dialog, null);
        return new ViewHolder(v);
    }


    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder,
                                 final int position) {

        holder.title_text.setText(itemsData.get(position).getSpecialtyName());
        // A tap on any row dismisses the dialog, and the listener does nothing else.
        holder.item_card.setOnClickListener(view -> searchSpecialtyDialog.dismiss());

        // The colour is only ever set to red, never reset. Because empty never changes, an adapter
        // built with true shows every row red, and one built with false leaves the layout's own
        // colour.
        if (empty)
            holder.title_text.setTextColor(activity.getResources().getColor(R.color.red));

    }

    @Override
    public int getItemCount() {
        return itemsData.size();
    }

    /**
     * Plays enter_item_card only for positions above the highest one seen so far, so returning to
     * earlier rows does not replay it. For example, once positions 0 to 4 have animated, position
     * 2 does nothing, while position 5 animates and becomes the new mark.
     */
    private void setAnimation(View viewToAnimate, int position) {
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.enter_item_card);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView title_text;
        public RelativeLayout item_card;

        public ViewHolder(View itemView) {
            super(itemView);
            title_text = itemView.findViewById(R.id.title_text);
            item_card = itemView.findViewById(R.id.item_card);
        }
    }
}
