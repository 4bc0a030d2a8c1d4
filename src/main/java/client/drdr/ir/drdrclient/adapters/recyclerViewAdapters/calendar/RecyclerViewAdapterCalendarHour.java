/*
 * Lists one day's empty hours as labels and records the hour the user taps. The chosen index is
 * kept in lastPosition and its painted holder in lastViewHolder. A tap grays the old holder,
 * paints the tapped one blue and stores its CalendarHour in the static
 * EnterTurnInfoFragment.calendarHour. Constructing the adapter dismisses the fragment's loading
 * dialog, which ends the wait shown while hours were being fetched.
 */
package client.drdr.ir.drdrclient.adapters.recyclerViewAdapters.calendar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import client.drdr.ir.drdrclient.R;
import client.drdr.ir.drdrclient.models.CalendarHour;
import client.drdr.ir.drdrclient.ui.fragments.turnsGivingFragments.EnterTurnInfoFragment;

import java.util.ArrayList;

public class RecyclerViewAdapterCalendarHour extends RecyclerView.Adapter<RecyclerViewAdapterCalendarHour.ViewHolder> {

    private ViewHolder lastViewHolder;
    private int lastPosition = -1;
    public Activity activity;
    private ArrayList<CalendarHour> itemsData;

    /**
     * The list is stored as given, not copied, so clearing it from the day adapter empties this
     * adapter's data too.
     */
    RecyclerViewAdapterCalendarHour(EnterTurnInfoFragment enterTurnInfoFragment, ArrayList<CalendarHour> itemsData, Activity activity) {
        this.itemsData = itemsData;
        this.activity = activity;
        enterTurnInfoFragment.getLoadingDialog().dismiss();

    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView hour_text;

        ViewHolder(View itemView) {
            super(itemView);

            this.hour_text = itemView.findViewById(R.id.hour_text);
        }
    }

    @SuppressLint("InflateParams")
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recycler_view_item_calendar_hour, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, @SuppressLint("RecyclerView") final int i) {
        // A CalendarHour with hours 9 is labelled "9 تا 10", that is, the hour and the next one.
        String strTime = itemsData.get(i).getHours() + " تا " + (itemsData.get(i).getHours() + 1);
        viewHolder.hour_text.setText(strTime);
        // Holders are reused for other hours, so each bind paints the chosen hour blue and the
        // others gray.
        if (i == lastPosition) {
            lastViewHolder = viewHolder;
            viewHolder.hour_text.setBackgroundResource(R.drawable.layout_bg_blue_calendar_month);
            viewHolder.hour_text.setTextColor(activity.getResources().getColor(R.color.white));
        } else {
            viewHolder.hour_text.setBackgroundResource(R.drawable.layout_bg_gray_calendar_month);
            viewHolder.hour_text.setTextColor(activity.getResources().getColor(R.color.darkText));
        }

        viewHolder.hour_text.setOnClickListener(view -> {
            // The holder saved at the last tap, or at the last bind of the chosen position, is
            // grayed; nothing is grayed before the first choice.
            if (lastViewHolder != null && lastPosition != -1) {
                lastViewHolder.hour_text.setBackgroundResource(R.drawable.layout_bg_gray_calendar_month);
                lastViewHolder.hour_text.setTextColor(activity.getResources().getColor(R.color.darkText));
            }
            lastViewHolder = viewHolder;
            lastPosition = i;

            lastViewHolder.hour_text.setBackgroundResource(R.drawable.layout_bg_blue_calendar_month);
            lastViewHolder.hour_text.setTextColor(activity.getResources().getColor(R.color.white));


            // Stored statically so the fragment can read the choice; the day adapter sets it back
            // to null whenever another day is tapped.
            EnterTurnInfoFragment.calendarHour = itemsData.get(i);
        });
    }

    @Override
    public int getItemCount() {
        return itemsData.size();
    }

}
