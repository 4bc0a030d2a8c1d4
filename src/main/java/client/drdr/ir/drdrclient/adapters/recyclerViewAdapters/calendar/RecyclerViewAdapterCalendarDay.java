/*
 * Binds calendar days for one Iranian-calendar month. Each day is converted to a Gregorian date to
 * find its weekday name. The adapter also drives the hour picker of EnterTurnInfoFragment.
 * Selection is held in lastPosition and lastViewHolder, and only initialHoursList changes it: it
 * builds the empty-hours URL from static fragment fields and the fragment's TurnInfo, then queues
 * a GET through AppController. The reply is parsed, sorted by timestamp and handed to a fresh
 * RecyclerViewAdapterCalendarHour, whose constructor dismisses the loading dialog. A failed
 * request or a failed parse finishes the activity.
 */
package client.drdr.ir.drdrclient.adapters.recyclerViewAdapters.calendar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import client.drdr.ir.drdrclient.R;
import client.drdr.ir.drdrclient.configs.Configs;
import client.drdr.ir.drdrclient.controllers.AppController;
import client.drdr.ir.drdrclient.controllers.ErrorHandler;
import client.drdr.ir.drdrclient.controllers.MosiReq;
import client.drdr.ir.drdrclient.models.CalendarDay;
import client.drdr.ir.drdrclient.models.CalendarHour;
import client.drdr.ir.drdrclient.ui.fragments.turnsGivingFragments.EnterTurnInfoFragment;
import client.drdr.ir.drdrclient.utils.CalendarTool;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * A strip of the days of one month, where yearAndMonth has the form "year/month". Position 0 is
 * selected and its hours are loaded when it is first bound. Tapping another open day fetches
 * that day's empty hours and rebuilds the hour list on the fragment.
 */
public class RecyclerViewAdapterCalendarDay extends RecyclerView.Adapter<RecyclerViewAdapterCalendarDay.ViewHolder> {

    /**
     * Entries whose getDay() is -1 are drawn as blank cells with no weekday label.
     */
    private ArrayList<CalendarDay> itemsData;
    /**
     * Index of the selected day, or -1 before any selection. It is set when a request is sent, not
     * when its reply arrives, so replies for earlier positions can be recognised and dropped.
     */
    private int lastPosition = -1;
    /**
     * Rebuilt for each reply and handed to the hour adapter. Clearing the old list also empties it
     * inside the previous hour adapter, because that adapter keeps the same reference.
     */
    private ArrayList<CalendarHour> calendarHours;
    /**
     * Split on "/" into year and month for the weekday lookup. It is also joined with "/" and the
     * day number to form the date sent to the server, so "year/month" with day 12 becomes
     * "year/month/12".
     */
    private String yearAndMonth;
    /**
     * The holder currently painted as selected, kept so the next selection can repaint it gray; it
     * is cleared when that holder is rebound to another day.
     */
    private ViewHolder lastViewHolder;
    /**
     * True until initialHoursList has sent its first request.
     */
    private boolean firstRun = true;
    private EnterTurnInfoFragment enterTurnInfoFragment;
    private Activity activity;

    /**
     * Because lastPosition starts at -1, the first bind of position 0 triggers the first hour
     * request.
     */
    RecyclerViewAdapterCalendarDay(EnterTurnInfoFragment enterTurnInfoFragment, ArrayList<CalendarDay> itemsData, Context context, String yearAndMonth, Activity activity) {
        this.itemsData = itemsData;
        this.yearAndMonth = yearAndMonth;
        this.enterTurnInfoFragment = enterTurnInfoFragment;
        this.activity = activity;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView day_text;
        TextView number_text;
        LinearLayout ll;

        ViewHolder(View itemView) {
            super(itemView);

            this.day_text = itemView.findViewById(R.id.day_text);
            this.number_text = itemView.findViewById(R.id.number_text);
            this.ll = itemView.findViewById(R.id.ll);
        }
    }

    @SuppressLint("InflateParams")
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recycler_view_item_calendar_day, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, @SuppressLint("RecyclerView") final int i) {

        // For these padding days, the open/closed and selection styling further down still runs.
        if (itemsData.get(i).getDay() == -1) {

            viewHolder.day_text.setText("");
            viewHolder.day_text.setBackgroundResource(R.drawable.layout_bg_empty_calendar);
        } else {
            //----------getWeekDay
            String[] date = yearAndMonth.split("/");
            // yearAndMonth must hold two integer parts separated by "/"; otherwise the split index
            // or parseInt throws during binding.
            int year = Integer.parseInt(date[0]), month = Integer.parseInt(date[1]), day = itemsData.get(i).getDay();
            CalendarTool calendarTool = new CalendarTool();
            calendarTool.setIranianDate(year, month, day);
            // The Iranian date is converted to Gregorian, and a second CalendarTool built from
            // that Gregorian date supplies the English weekday name.
            CalendarTool cal = new CalendarTool(calendarTool.getGregorianYear(), calendarTool.getGregorianMonth(), calendarTool.getGregorianDay());
            String strWeekDay = cal.getWeekDayStr();

            viewHolder.number_text.setText(String.valueOf(day));
            // Weekdays are numbered from Saturday as 0 to Friday as 6. A name outside the list
            // leaves -1, no case below matches, and the label keeps whatever text it had.
            int weekDayIndex = -1;
            switch (strWeekDay) {
                case "Saturday":
                    weekDayIndex = 0;
                    break;
                case "Sunday":
                    weekDayIndex = 1;
                    break;
                case "Monday":
                    weekDayIndex = 2;
                    break;
                case "Tuesday":
                    weekDayIndex = 3;
                    break;
                case "Wednesday":
                    weekDayIndex = 4;
                    break;
                case "Thursday":
                    weekDayIndex = 5;
                    break;
                case "Friday":
                    weekDayIndex = 6;
                    break;
            }
            // The index selects the matching Persian weekday label.
            switch (weekDayIndex) {
                case 0:
                    viewHolder.day_text.setText("شنبه ");
                    break;
                case 1:
                    viewHolder.day_text.setText("یکشنبه ");
                    break;
                case 2:
                    viewHolder.day_text.setText("دوشنبه ");
                    break;
                case 3:
                    viewHolder.day_text.setText("سه شنبه ");
                    break;
                case 4:
                    viewHolder.day_text.setText("چهارشنبه ");
                    break;
                case 5:
                    viewHolder.day_text.setText("پنجشنبه ");
                    break;
                case 6:
                    viewHolder.day_text.setText("جمعه ");
                    break;
            }
        }

        // Open days, the only ones whose taps do anything, get the gray background.
        if (itemsData.get(i).isOpen()) {
            viewHolder.ll.setBackgroundResource(R.drawable.layout_bg_gray_calendar_day);
            viewHolder.day_text.setTextColor(activity.getResources().getColor(R.color.darkText));
            viewHolder.number_text.setTextColor(activity.getResources().getColor(R.color.darkText));
        } else {
            viewHolder.ll.setBackgroundResource(R.drawable.layout_bg_empty_calendar);
        }

        // The selected day is painted as selected every time it is bound. Position 0 is selected,
        // and its hours requested, on its first bind, before any day is selected.
        if (i == lastPosition || lastPosition == -1 && i == 0) {
            lastViewHolder = viewHolder;
            viewHolder.ll.setBackgroundResource(R.drawable.layout_bg_blue_calendar_day);
            viewHolder.day_text.setTextColor(activity.getResources().getColor(R.color.white));
            viewHolder.number_text.setTextColor(activity.getResources().getColor(R.color.white));

            // Position 0 is chosen on first bind even if it is closed. On later binds of the
            // selected day, i already equals lastPosition, so this call only dismisses the loading
            // dialog and sends no new request.
            initialHoursList(viewHolder, i);
        } else if (viewHolder == lastViewHolder) {
            // the holder of the selected day now shows another day
            lastViewHolder = null;
        }

        // Taps act only on open days other than the selected one. Before the new request is sent,
        // the hour list and its row are hidden and the loading dialog is shown.
        viewHolder.day_text.setOnClickListener(view -> {

            if (itemsData.get(i).isOpen() && i != lastPosition) {
                enterTurnInfoFragment.getRv3().setVisibility(View.GONE);
                enterTurnInfoFragment.getRl3().setVisibility(View.GONE);

                enterTurnInfoFragment.getLoadingDialog().show();

                // Clearing the static chosen hour keeps an hour picked for the previous day from
                // staying chosen for the new one.
                EnterTurnInfoFragment.calendarHour = null;

                initialHoursList(viewHolder, i);
            }

        });
    }

    private void initialHoursList(final ViewHolder viewHolder, final int i) {
        if (i != lastPosition) {
            // The fragment's date is updated as soon as the request is made, before any reply
            // arrives.
            enterTurnInfoFragment.setYearAndMonthAndDay(yearAndMonth + "/" + itemsData.get(i).getDay());

            // lastPosition moves now so the stale-reply check and later taps compare against this
            // day.
            lastPosition = i;
            String url;
            // With doctorNotFound set, the URL omits clinicDoctor; otherwise it adds the selected
            // doctor's getCilinicDoctor value. Both branches read the selected turn type's id, so
            // a turn type must be selected before any day is bound.
            if (EnterTurnInfoFragment.doctorNotFound)
                url = Configs.emptyHours + "/" + EnterTurnInfoFragment.doctorId + "?" +
                        "turnType=" + enterTurnInfoFragment.getTurnInfo().getSelectedTurnType().getId() + "&" +
                        "date=" + yearAndMonth + "/" + itemsData.get(i).getDay();
            else {
                int cilinicDoctor = enterTurnInfoFragment.getTurnInfo().getSelectedDoctor().getCilinicDoctor();
                url = Configs.emptyHours + "/" + EnterTurnInfoFragment.doctorId + "?" +
                        "turnType=" + enterTurnInfoFragment.getTurnInfo().getSelectedTurnType().getId() + "&" +
                        "clinicDoctor=" + cilinicDoctor + "&" +
                        "date=" + yearAndMonth + "/" + itemsData.get(i).getDay();
            }

            // The response and error listeners are attached here; the request is sent only once it
            // is added to the AppController queue below.
            MosiReq req = new MosiReq(
                    Request.Method.GET,
                    url,
                    response -> {
                        // A day tapped since then, or another month's days, have their own
                        // request; this reply is stale.
                        if (i != lastPosition || enterTurnInfoFragment.getAdapterCalendarDay() != this)
                            return;
                        try {
                            String strResult = Configs.getResponseClear(response);

                            // The cleaned reply must contain a "response" object whose keys are
                            // hour numbers; anything else throws into the catch below.
                            JSONObject jResponse = new JSONObject(strResult).getJSONObject("response");

                            if (calendarHours != null) calendarHours.clear();
                            calendarHours = new ArrayList<>();

                            Iterator<String> iterator = jResponse.keys();
                            while (iterator.hasNext()) {

                                CalendarHour calendarHour = new CalendarHour();

                                String key = iterator.next();

                                // Only integer values set the fields: key "9" with value 5000
                                // gives hours 9 and timestamp 5000. Any other value still adds an
                                // entry with CalendarHour's default fields.
                                if (jResponse.get(key) instanceof Integer) {
                                    calendarHour.setHours(Integer.parseInt(key));
                                    calendarHour.setTimestamp(jResponse.getLong(key));
                                }

                                calendarHours.add(calendarHour);
                            }

                            //-----Sort----------
                            if (calendarHours != null) {
                                // Ascending by timestamp: timestamps 300, 100 and 200 end up
                                // ordered 100, 200, 300, and equal timestamps compare as 0.
                                Collections.sort(calendarHours, (o1, o2) -> {
                                    if (o1.getTimestamp() == o2.getTimestamp())//compare time value
                                        return 0;
                                    return o1.getTimestamp() < o2.getTimestamp() ? -1 : 1;
                                });
                            }

                            RecyclerViewAdapterCalendarHour adapter;

                            // With reverseLayout set to true, items are laid out from the end
                            // side, so the earliest hour sits at the right edge in a left-to-right
                            // layout.
                            enterTurnInfoFragment.getRecyclerViewHour().setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, true));
                            // A new hour adapter is made for each reply, so any hour selection
                            // starts over; its constructor dismisses the loading dialog.
                            adapter = new RecyclerViewAdapterCalendarHour(enterTurnInfoFragment, calendarHours, activity);
                            enterTurnInfoFragment.getRecyclerViewHour().setAdapter(adapter);
                            enterTurnInfoFragment.getRecyclerViewHour().setItemAnimator(new DefaultItemAnimator());
                            enterTurnInfoFragment.getRecyclerViewHour().setNestedScrollingEnabled(false);
                            enterTurnInfoFragment.getRecyclerViewHour().setFocusable(false);

                            // The hour list and its row are shown again only after the new adapter
                            // is attached, undoing the hiding done on tap.
                            enterTurnInfoFragment.getRv3().setVisibility(View.VISIBLE);
                            enterTurnInfoFragment.getRl3().setVisibility(View.VISIBLE);
                            adapter.notifyDataSetChanged();

                        } catch (Exception e) {
                            // A parse failure, including a missing "response" object, finishes the
                            // activity and shows an error toast.
                            e.printStackTrace();

                            activity.finish();
                            Configs.showToast("خطایی رخ داده است لطفا دوباره تلاش کنید", activity);
                        }
                    },
                    error -> {
                        // Network errors go to ErrorHandler and also finish the activity.
                        new ErrorHandler(activity, error);

                        activity.finish();

                        Configs.showToast("خطایی رخ داده است لطفا دوباره تلاش کنید", activity);
                    });
            AppController.getInstance(activity).addToRequestQueue(req);

            // The tapped day is painted blue right away, before the response arrives, and the
            // previous day is set back to gray if its holder still shows it. Otherwise the
            // previous day is painted gray when it is bound again.
            viewHolder.ll.setBackgroundResource(R.drawable.layout_bg_blue_calendar_day);
            viewHolder.day_text.setTextColor(activity.getResources().getColor(R.color.white));
            viewHolder.number_text.setTextColor(activity.getResources().getColor(R.color.white));

            //----change last viewHolder
            if (lastViewHolder != null) {
                lastViewHolder.ll.setBackgroundResource(R.drawable.layout_bg_gray_calendar_day);
                lastViewHolder.day_text.setTextColor(activity.getResources().getColor(R.color.darkText));
                lastViewHolder.number_text.setTextColor(activity.getResources().getColor(R.color.darkText));
            }

            // Recorded after repainting so that the next selection grays this holder.
            lastViewHolder = viewHolder;

            if (firstRun) {
                viewHolder.ll.setBackgroundResource(R.drawable.layout_bg_blue_calendar_day);
                viewHolder.day_text.setTextColor(activity.getResources().getColor(R.color.white));
                viewHolder.number_text.setTextColor(activity.getResources().getColor(R.color.white));
                firstRun = false;
            }
        } else enterTurnInfoFragment.getLoadingDialog().dismiss();
    }

    @Override
    public int getItemCount() {
        return itemsData.size();
    }

}
