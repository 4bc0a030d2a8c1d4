/*
 * Shows the turn types of a TurnInfo as rows in a dialog and lets the user pick one. Each bound
 * row is styled by whether its type equals the current selection. A tap writes the tapped type
 * into the fragment's TurnInfo as the selected type, asks the fragment to refresh from position 0,
 * and then closes the dialog.
 */
package client.drdr.ir.drdrclient.adapters.recyclerViewAdapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import client.drdr.ir.drdrclient.R;
import client.drdr.ir.drdrclient.enums.FontSize;
import client.drdr.ir.drdrclient.models.TurnInfo;
import client.drdr.ir.drdrclient.ui.alertDialogs.TurnSelectTurnTypeDialog;
import client.drdr.ir.drdrclient.ui.fragments.turnsGivingFragments.EnterTurnInfoFragment;
import client.drdr.ir.drdrclient.utils.TypefaceHelper;

import de.hdodenhof.circleimageview.CircleImageView;

public class RecyclerViewAdapterTurnSelectTurnTypeInDialog extends RecyclerView.Adapter<RecyclerViewAdapterTurnSelectTurnTypeInDialog.ViewHolder> {

    private int lastPosition = -1;
    private EnterTurnInfoFragment enterTurnInfoFragment;
    private Activity activity;

    private TurnSelectTurnTypeDialog turnSelectTurnTypeDialog;
    private TurnInfo turnInfo;

    /**
     * The turnInfo given here supplies both the rows and the current selection; the fragment and
     * dialog are used only when a row is tapped.
     */
    public RecyclerViewAdapterTurnSelectTurnTypeInDialog(Activity activity, TurnInfo turnInfo, EnterTurnInfoFragment enterTurnInfoFragment, TurnSelectTurnTypeDialog turnSelectTurnTypeDialog) {
        this.enterTurnInfoFragment = enterTurnInfoFragment;
        this.activity = activity;
        this.turnInfo = turnInfo;
        this.turnSelectTurnTypeDialog = turnSelectTurnTypeDialog;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        CircleImageView icon;
        TextView t1;
        RelativeLayout rl;

        ViewHolder(View view) {
            super(view);

            this.t1 = view.findViewById(R.id.t1);
            this.icon = view.findViewById(R.id.icon);
            this.rl = view.findViewById(R.id.rl);
        }
    }

    @NonNull
    @Override
    public RecyclerViewAdapterTurnSelectTurnTypeInDialog.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(activity).inflate(R.layout.recycler_view_item_turn_select_turn_type_in_dialog, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerViewAdapterTurnSelectTurnTypeInDialog.ViewHolder viewHolder, @SuppressLint("RecyclerView") final int i) {
        final TypefaceHelper typefaceHelper = new TypefaceHelper(activity);

        viewHolder.t1.setText(turnInfo.getTurnTypes().get(i).getTitle());

        // The highlight relies on the turn type's equals; without an override, only the very same
        // object matches the selection.
        if (turnInfo.getTurnTypes().get(i).equals(turnInfo.getSelectedTurnType())) {
            viewHolder.t1.setTypeface(typefaceHelper.getFont(FontSize.Regular));
            viewHolder.t1.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
        } else {
            viewHolder.t1.setTypeface(typefaceHelper.getFont(FontSize.Light));
            viewHolder.t1.setTextColor(activity.getResources().getColor(R.color.textLight));
        }

        // The listener captures position i at bind time and reads that entry from this adapter's
        // turnInfo, but stores it in the TurnInfo returned by the fragment. The refresh runs
        // before dismiss, so the dialog closes only after the new choice is in place.
        viewHolder.rl.setOnClickListener(view -> {
            enterTurnInfoFragment.getTurnInfo().setSelectedTurnType(turnInfo.getTurnTypes().get(i));
            enterTurnInfoFragment.refreshList(0);
            turnSelectTurnTypeDialog.dismiss();
        });
    }

    @Override
    public int getItemCount() {
        // The row count follows the live size of getTurnTypes, so that list must be non-null
        // whenever the RecyclerView asks for the count.
        return turnInfo.getTurnTypes().size();
    }
}
