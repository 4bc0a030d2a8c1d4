/*
 * Shows a strip of Iranian-calendar months for booking a turn and, when a month is selected,
 * fetches that month's open days from the server and passes them to the host fragment's day list.
 * Binding the highlighted month (the first one at the start) or tapping another month calls
 * initialDaysList, which records the month in lastPosition, builds the emptyDays URL from the
 * fragment's doctor and turn type, and queues a GET request. The reply handler turns the returned
 * day numbers into CalendarDay cells, keeps only the open ones and installs a new
 * RecyclerViewAdapterCalendarDay on the fragment. lastPosition, highlightedPosition and
 * lastViewHolder are shared by binding, clicks and replies, so only the newest reply is applied
 * and only one month is painted blue.
 */
package client.drdr.ir.drdrclient.adapters.recyclerViewAdapters.calendar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import client.drdr.ir.drdrclient.R;
import client.drdr.ir.drdrclient.configs.Configs;
import client.drdr.ir.drdrclient.controllers.AppController;
import client.drdr.ir.drdrclient.controllers.ErrorHandler;
import client.drdr.ir.drdrclient.controllers.MosiReq;
import client.drdr.ir.drdrclient.models.CalendarDay;
import client.drdr.ir.drdrclient.models.CalendarMonth;
import client.drdr.ir.drdrclient.ui.fragments.turnsGivingFragments.EnterTurnInfoFragment;
import client.drdr.ir.drdrclient.utils.CalendarTool;

import com.android.volley.Request;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecyclerViewAdapterCalendarMonth extends RecyclerView.Adapter<RecyclerViewAdapterCalendarMonth.ViewHolder> {

    /**
     * Host fragment that owns the day and hour lists, the loading dialog and the selected turn
     * info this adapter reads and drives.
     */
    private EnterTurnInfoFragment enterTurnInfoFragment;
    /**
     * Open day numbers parsed from the most recent reply; each later becomes the open flag on the
     * matching day cell.
     */
    private ArrayList<CalendarDay> calendarDays;
    private ArrayList<CalendarMonth> itemsData;
    /**
     * Holder currently painted as the selected month; initialDaysList repaints it gray before
     * pointing it at the newly selected holder.
     */
    private ViewHolder lastViewHolder;
    /**
     * Guards the very first selection, where lastViewHolder and the new holder are the same view.
     */
    private boolean firstRun = true;
    /**
     * lastPosition is the month whose days were last requested, or -1 before any request.
     * highlightedPosition is the month shown highlighted.
     */
    private int lastPosition = -1, highlightedPosition = 0;
    /**
     * Replaced by the parent's context in onCreateViewHolder; used for colors and for the day
     * list's layout manager.
     */
    public Context context;
    private Activity activity;

    /**
     * The FragmentActivity is kept as the starting context, and the Activity is what gets finished
     * when a request or its parsing fails.
     */
    public RecyclerViewAdapterCalendarMonth(EnterTurnInfoFragment enterTurnInfoFragment, ArrayList<CalendarMonth> itemsData, FragmentActivity context, Activity activity) {
        this.itemsData = itemsData;
        this.context = context;
        this.enterTurnInfoFragment = enterTurnInfoFragment;
        this.activity = activity;
    }

    @SuppressLint("InflateParams")
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recycler_view_item_calendar_month, null);
        ViewHolder viewHolder = new ViewHolder(v);
        // Later code reads colors and builds a layout manager from this context, so it tracks the
        // view hierarchy that created the holders.
        context = viewGroup.getContext();
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, @SuppressLint("RecyclerView") final int position) {
        // Month numbers 1 to 12 map to their Persian names; any other value leaves the label as an
        // empty name.
        int monthNumber = itemsData.get(position).getMonth();
        String monthName = "";
        switch (monthNumber) {
            case 1:
                monthName = "فروردین";
                break;
            case 2:
                monthName = "اردیبهشت";
                break;
            case 3:
                monthName = "خرداد";
                break;
            case 4:
                monthName = "تیر";
                break;
            case 5:
                monthName = "مرداد";
                break;
            case 6:
                monthName = "شهریور";
                break;
            case 7:
                monthName = "مهر";
                break;
            case 8:
                monthName = "آبان";
                break;
            case 9:
                monthName = "آذر";
                break;
            case 10:
                monthName = "دی";
                break;
            case 11:
                monthName = "بهمن";
                break;
            case 12:
                monthName = "اسفند";
                break;
        }

        // Only the years 1396 to 1399 get a two-digit suffix; any other year leaves it empty, so
        // the label becomes just the month name followed by a space.
        int year = itemsData.get(position).getYear();
        String yearSuffix = "";

        switch (year) {
            case 1396:
                yearSuffix = "96";
                break;
            case 1397:
                yearSuffix = "97";
                break;
            case 1398:
                yearSuffix = "98";
                break;
            case 1399:
                yearSuffix = "99";
                break;
        }

        // For example, month 7 of year 1398 is labeled as the seventh month's name followed by "
        // 98".
        monthName += " " + yearSuffix;

        viewHolder.month_text.setText(monthName);

        // highlightedPosition starts at 0, so the first month is highlighted and its days are
        // loaded as soon as it is bound.
        if (position == highlightedPosition) {
            lastViewHolder = viewHolder;
            viewHolder.month_text.setBackgroundResource(R.drawable.layout_bg_blue_calendar_month);
            viewHolder.month_text.setTextColor(context.getResources().getColor(R.color.white));
            initialDaysList(viewHolder, position);
        } else {
            viewHolder.month_text.setBackgroundResource(R.drawable.layout_bg_gray_calendar_month);
            viewHolder.month_text.setTextColor(context.getResources().getColor(R.color.darkText));
        }

        //select this month on click
        viewHolder.month_text.setOnClickListener(view -> {
            if (position != lastPosition) {
                //hide the day and hour lists when user changes month
                enterTurnInfoFragment.getRv2().setVisibility(View.GONE);
                enterTurnInfoFragment.getRl2().setVisibility(View.GONE);
                enterTurnInfoFragment.getRv3().setVisibility(View.GONE);
                enterTurnInfoFragment.getRl3().setVisibility(View.GONE);

                // Clearing the static hour choice keeps an hour picked under the old month from
                // carrying over to the new one.
                EnterTurnInfoFragment.calendarHour = null;
                initialDaysList(viewHolder, position);
                // The request is only queued by initialDaysList, so its reply, delivered later on
                // the main thread, cannot arrive before the dialog is shown.
                enterTurnInfoFragment.getLoadingDialog().show();
            }
        });
    }

    /**
     * Loads the open days of the month at position unless that month was the last one requested,
     * and moves the blue highlight onto viewHolder.
     */
    private void initialDaysList (ViewHolder viewHolder, final int position) {

        // A tap on the same month never reaches here, because the click listener checks the same
        // condition first; so the else branch only runs when a rebind of the highlighted month
        // finds its days already requested.
        if (position != lastPosition) {
            // Set before the request is sent, so a reply for any earlier month sees a different
            // lastPosition and is dropped.
            lastPosition = position;

            String urlCalendar;

            // With doctorNotFound set, the clinicDoctor parameter is left out and the selected
            // doctor is never read.
            if ( EnterTurnInfoFragment.doctorNotFound ) {

                // The date is year and unpadded month, for example year 1398 month 7 gives
                // date=1398/7.
                urlCalendar = Configs.emptyDays + "/" + EnterTurnInfoFragment.doctorId +
                        "?turnType=" + enterTurnInfoFragment.getTurnInfo().getSelectedTurnType().getId() +
                        "&date=" + itemsData.get(position).getYear()+"/"+itemsData.get(position).getMonth();

            } else {

                int clinicDoctor = enterTurnInfoFragment.getTurnInfo().getSelectedDoctor().getCilinicDoctor();
                urlCalendar = Configs.emptyDays + "/" + EnterTurnInfoFragment.doctorId +
                        "?turnType=" + enterTurnInfoFragment.getTurnInfo().getSelectedTurnType().getId() +
                        "&clinicDoctor=" + clinicDoctor +
                        "&date=" + itemsData.get(position).getYear() + "/" + itemsData.get(position).getMonth();

            }

            // Same unpadded year/month text as the date parameter; it labels the day adapter built
            // from this reply.
            final String monthTitle = itemsData.get(position).getYear()+"/"+itemsData.get(position).getMonth();

            MosiReq calendarDaysReq = new MosiReq(Request.Method.GET, urlCalendar,
                    response -> {

                        // A month tapped since then has its own request; this reply is stale.
                        if (position != lastPosition)
                            return;
                        String month;
                        try {

                            // The cleaned body is read as {"response": {"<year>": {"<MM>": [day
                            // numbers]}}}; any missing key throws and lands in the catch below.
                            response = Configs.getResponseClear(response);
                            JSONObject jsonResponse = null;
                            JSONArray jsonArray = null;
                            jsonResponse = (new JSONObject(response)).getJSONObject("response").getJSONObject(String.valueOf(itemsData.get(position).getYear()));
                            // The month key is zero-padded to two digits: month 7 is looked up as
                            // "07", month 10 as "10".
                            month = (itemsData.get(position).getMonth() <= 9 ? "0" + itemsData.get(position).getMonth() : "" + itemsData.get(position).getMonth());
                            jsonArray = jsonResponse.getJSONArray(month);

                            // The earlier list is emptied before a new one replaces it, so the
                            // field only ever holds this reply's days.
                            if (calendarDays != null)
                                calendarDays.clear();
                            calendarDays = new ArrayList<>();

                            for (int i = 0; i < jsonArray.length(); i++)
                                calendarDays.add(new CalendarDay(jsonArray.getInt(i)));

                            // Converts the selected Iranian year and month to a Gregorian date,
                            // then asks a tool built from that date for its weekday name.
                            CalendarTool calendarTool = new CalendarTool();
                            calendarTool.setIranianDate(itemsData.get(position).getYear(), itemsData.get(position).getMonth());

                            calendarTool = new CalendarTool(calendarTool.getGregorianYear(), calendarTool.getGregorianMonth(), calendarTool.getGregorianDay());

                            int weekDayIndex = 0;
                            // Saturday maps to 0 through Friday to 6; a name matching no case
                            // keeps 0.
                            switch (calendarTool.getWeekDayStr()) {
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

                            ArrayList<CalendarDay> calendarDayArrayList = new ArrayList<>();

                            //build the days of the month, leading blank cells are not added
                            if (itemsData.get(position).getMonth() == 1 || itemsData.get(position).getMonth() == 2 || itemsData.get(position).getMonth() == 3 ||
                                    itemsData.get(position).getMonth() == 4 || itemsData.get(position).getMonth() == 5 || itemsData.get(position).getMonth() == 6) {
                                // Months 1 to 6 get 31 cells. With weekDayIndex 3, i runs 0 to 33:
                                // i 0 to 2 are skipped and i 3 to 33 become days 1 to 31, so the
                                // added list always holds days 1 to 31 whatever the weekday.
                                for (int i = 0; i < weekDayIndex + 31; i++) {
                                    CalendarDay calendarDay = new CalendarDay();
                                    if (i < weekDayIndex) {
                                        calendarDay.setDay(-1);
                                    } else {
                                        calendarDay.setDay(i - weekDayIndex + 1);
                                        calendarDayArrayList.add(calendarDay);
                                    }
                                }
                            } else if (itemsData.get(position).getMonth() == 12) {
                                // Esfand has a 30th day only in a leap year; otherwise 12/30
                                // runs on into the next year.
                                CalendarTool esfand30 = new CalendarTool();
                                esfand30.setIranianDate(itemsData.get(position).getYear(), 12, 30);
                                for (int i = 0; i < weekDayIndex + (esfand30.getIranianDate().endsWith("/12/30") ? 30 : 29); i++) {
                                    CalendarDay calendarDay = new CalendarDay();
                                    if (i < weekDayIndex) {
                                        calendarDay.setDay(-1);
                                    } else {
                                        calendarDay.setDay(i - weekDayIndex + 1);
                                        calendarDayArrayList.add(calendarDay);
                                    }
                                }
                            } else {
                                // Months 7 to 11 get 30 days, numbered 1 to 30 the same way.
                                for (int i = 0; i < weekDayIndex + 30; i++) {
                                    CalendarDay calendarDay = new CalendarDay();
                                    if (i < weekDayIndex) {
                                        calendarDay.setDay(-1);
                                    } else {
                                        calendarDay.setDay(i - weekDayIndex + 1);
                                        calendarDayArrayList.add(calendarDay);
                                    }
                                }
                            }

                            // Each returned day number marks the first cell with the same day as
                            // open; a number outside the month matches no cell and is ignored, and
                            // a repeated number marks the same cell again.
                            for (int i = 0; i < calendarDays.size(); i++)
                                for (int j = 0; j < calendarDayArrayList.size(); j++)
                                    if (calendarDays.get(i).getDay() == calendarDayArrayList.get(j).getDay()) {
                                        calendarDayArrayList.get(j).setOpen();
                                        break;
                                    }

                            // Reverse layout on a horizontal list places the first item at the far
                            // edge, so day order runs the other way across the screen.
                            enterTurnInfoFragment.getRecyclerViewDay().setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, true));


                            ArrayList<CalendarDay> calendarDayArrayListFiltered = new ArrayList<>();

                            int k = 0;
                            while (k < calendarDayArrayList.size())
                            {
                                if ( calendarDayArrayList.get(k).isOpen() )
                                    break;
                                k++;
                            }

                            // Only open days survive, in ascending day order; if the server
                            // returned none, the day adapter receives an empty list.
                            for (int i = 0; i < calendarDayArrayList.size(); i++) {
                                if (calendarDayArrayList.get(i).isOpen())
                                    calendarDayArrayListFiltered.add(calendarDayArrayList.get(i));
                            }

                            // A fresh day adapter is built for every reply and stored on the
                            // fragment, replacing the one for the previous month.
                            enterTurnInfoFragment.setAdapterCalendarDay(new RecyclerViewAdapterCalendarDay(enterTurnInfoFragment, calendarDayArrayListFiltered, context, monthTitle, activity));
                            enterTurnInfoFragment.getRecyclerViewDay().setAdapter(enterTurnInfoFragment.getAdapterCalendarDay());
                            enterTurnInfoFragment.getRecyclerViewDay().setItemAnimator(new DefaultItemAnimator());

                            enterTurnInfoFragment.getRecyclerViewDay().setNestedScrollingEnabled(false);
                            enterTurnInfoFragment.getRecyclerViewDay().setFocusable(false);
                            // A month has at most 31 days, so every day item can stay cached
                            // without being rebound.
                            enterTurnInfoFragment.getRecyclerViewDay().setItemViewCacheSize(31);
                            enterTurnInfoFragment.getRecyclerViewDay().setDrawingCacheEnabled(true);
                            enterTurnInfoFragment.getRecyclerViewDay().setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

                            // These were hidden when a different month was tapped; they are shown
                            // again only once a reply has been applied.
                            enterTurnInfoFragment.getRv2().setVisibility(View.VISIBLE);
                            enterTurnInfoFragment.getRl2().setVisibility(View.VISIBLE);
                            enterTurnInfoFragment.getAdapterCalendarDay().notifyDataSetChanged();

                        }
                         catch (Exception e)
                         {
                            // Any parsing failure closes the whole activity and then shows an
                            // error toast.
                            e.printStackTrace();
                            activity.finish();
                            Configs.showToast("خطایی رخ داده است لطفا دوباره تلاش کنید", activity);
                        }

                    },
                    error -> {
                        // A network or server error is passed to ErrorHandler, then the activity
                        // is closed as with a parsing failure.
                        new ErrorHandler(activity, error);
                        activity.finish();
                        Configs.showToast("خطایی رخ داده است لطفا دوباره تلاش کنید", activity);
                    });
            AppController.getInstance(context).addToRequestQueue(calendarDaysReq);

            // Making this month the highlighted position means later binds paint it blue and treat
            // its holder as the selection.
            highlightedPosition = position;
            viewHolder.month_text.setBackgroundResource(R.drawable.layout_bg_blue_calendar_month);
            viewHolder.month_text.setTextColor(context.getResources().getColor(R.color.white));
            // On a real change this repaints the previously selected month gray; on the first call
            // lastViewHolder is the same holder, so the new month is briefly grayed here.
            lastViewHolder.month_text.setBackgroundResource(R.drawable.layout_bg_gray_calendar_month);
            lastViewHolder.month_text.setTextColor(context.getResources().getColor(R.color.darkText));

            lastViewHolder = viewHolder;

            // Repaints the first selection blue after the gray overwrite above, and runs once
            // only.
            if (firstRun) {
                viewHolder.month_text.setBackgroundResource(R.drawable.layout_bg_blue_calendar_month);
                viewHolder.month_text.setTextColor(context.getResources().getColor(R.color.white));
                firstRun = false;
            }
        } else {
            // Closes the loading dialog when the days for this month were already requested.
            enterTurnInfoFragment.getLoadingDialog().dismiss();
        }

    }


    @Override
    public int getItemCount() {
        // One month cell per entry in itemsData.
        return itemsData.size();
    }

    /**
     * Holds the views found by id in a month item; month_text shows the label, takes the highlight
     * colors and receives the tap.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView month_text;
        RelativeLayout month_layout;

        ViewHolder(View itemView) {
            super(itemView);
            month_text = itemView.findViewById(R.id.month_text);
            month_layout = itemView.findViewById(R.id.month_layout);
        }
    }
}
