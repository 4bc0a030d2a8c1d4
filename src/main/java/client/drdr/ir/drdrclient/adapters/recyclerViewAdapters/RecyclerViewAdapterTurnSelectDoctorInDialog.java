/*
 * Shows a clinic's doctors in a dialog, taking both the rows and the count from
 * turnInfo.getClinicDoctors() and highlighting the entry equal to turnInfo.getSelectedDoctor(). A
 * tap writes the chosen doctor into the fragment's TurnInfo, calls refreshList(1) on the fragment
 * and then dismisses the dialog.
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
import client.drdr.ir.drdrclient.ui.alertDialogs.TurnSelectDoctorDialog;
import client.drdr.ir.drdrclient.ui.fragments.turnsGivingFragments.EnterTurnInfoFragment;
import client.drdr.ir.drdrclient.utils.TypefaceHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import org.jetbrains.annotations.NotNull;

public class RecyclerViewAdapterTurnSelectDoctorInDialog extends RecyclerView.Adapter<RecyclerViewAdapterTurnSelectDoctorInDialog.ViewHolder> {
    private EnterTurnInfoFragment enterTurnInfoFragment;
    private Activity activity;
    private TurnSelectDoctorDialog turnSelectDoctorDialog;
    /**
     * Source of the rows and of the current selection; the click writes through
     * enterTurnInfoFragment.getTurnInfo() instead of this field.
     */
    private TurnInfo turnInfo;

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView t1;
        CircleImageView icon;
        RelativeLayout rl;

        ViewHolder(View view) {
            super(view);
            this.t1 = view.findViewById(R.id.t1);
            this.icon = view.findViewById(R.id.icon);
            this.rl = view.findViewById(R.id.rl);
        }

    }

    public RecyclerViewAdapterTurnSelectDoctorInDialog(Activity activity, TurnInfo turnInfo, EnterTurnInfoFragment enterTurnInfoFragment, TurnSelectDoctorDialog turnSelectDoctorDialog) {
        this.enterTurnInfoFragment = enterTurnInfoFragment;
        this.activity = activity;
        this.turnInfo = turnInfo;
        this.turnSelectDoctorDialog = turnSelectDoctorDialog;
    }

    @NotNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        // Inflated without a parent, so layout parameters declared on the row's root are not
        // applied by the inflater.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_item_turn_select_doctor_in_dialog, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, @SuppressLint("RecyclerView") final int position) {

            TypefaceHelper typefaceHelper=new TypefaceHelper(activity);
            viewHolder.t1.setText(turnInfo.getClinicDoctors().get(position).getDoctorName());
            // Matching relies on the doctor type's equals. The else branch resets font and colour
            // because a reused holder may carry the previous highlight.
            if(turnInfo.getClinicDoctors().get(position).equals(turnInfo.getSelectedDoctor())) {
                viewHolder.t1.setTypeface(typefaceHelper.getFont(FontSize.Regular));
                viewHolder.t1.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
            }
            else {
                viewHolder.t1.setTypeface(typefaceHelper.getFont(FontSize.Light));
                viewHolder.t1.setTextColor(activity.getResources().getColor(R.color.textLight));
            }
            // The order is to store the selection, refresh the fragment's list and then close, so
            // the fragment already has the new doctor when the dialog goes away.
            viewHolder.rl.setOnClickListener(view -> {
                enterTurnInfoFragment.getTurnInfo().setSelectedDoctor(turnInfo.getClinicDoctors().get(position));
                enterTurnInfoFragment.refreshList(1);
                turnSelectDoctorDialog.dismiss();
            });
    }

    @Override
    public int getItemCount() {
        // The list is read again on each call, so the count follows the clinic list's current
        // size.
        return turnInfo.getClinicDoctors().size();
    }

}
