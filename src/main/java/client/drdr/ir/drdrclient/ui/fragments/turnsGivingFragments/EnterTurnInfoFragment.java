/*
 * Runs the first step of choosing a turn: a chain of GET requests loads turn types for the static
 * doctorId, then the clinic doctors for the selected type, then the months that have openings, and
 * the months go into a horizontal calendar list. Each success handler fills the shared TurnInfo,
 * sets the labels, decides whether a selector row is worth showing, and only then starts the next
 * request, because every URL needs the selection made by the step before it. The selection
 * dialogs, the calendar adapters and the activity read and change this state through turnInfo,
 * refreshList and the getters. setActivity must run before the view is created, since onCreateView
 * and every request use activity at once.
 */
package client.drdr.ir.drdrclient.ui.fragments.turnsGivingFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import client.drdr.ir.drdrclient.R;
import client.drdr.ir.drdrclient.adapters.recyclerViewAdapters.calendar.RecyclerViewAdapterCalendarDay;
import client.drdr.ir.drdrclient.adapters.recyclerViewAdapters.calendar.RecyclerViewAdapterCalendarMonth;
import client.drdr.ir.drdrclient.configs.Configs;
import client.drdr.ir.drdrclient.controllers.AppController;
import client.drdr.ir.drdrclient.controllers.ErrorHandler;
import client.drdr.ir.drdrclient.controllers.MosiReq;
import client.drdr.ir.drdrclient.models.CalendarHour;
import client.drdr.ir.drdrclient.models.CalendarMonth;
import client.drdr.ir.drdrclient.models.ClinicDoctor;
import client.drdr.ir.drdrclient.models.TurnInfo;
import client.drdr.ir.drdrclient.models.TurnType;
import client.drdr.ir.drdrclient.ui.activities.TurnsGivingActivity;
import client.drdr.ir.drdrclient.ui.alertDialogs.LoadingDialog;
import client.drdr.ir.drdrclient.ui.alertDialogs.TurnSelectDoctorDialog;
import client.drdr.ir.drdrclient.ui.alertDialogs.TurnSelectTurnTypeDialog;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class EnterTurnInfoFragment extends Fragment {

    /**
     * Three frame/relative layout pairs that are always toggled together. Pair 1 appears once the
     * months list is built, refreshList hides all three, and pairs 2 and 3 are handed out through
     * getters so other classes can reveal them.
     */
    private FrameLayout rv1, rv2, rv3;
    private RelativeLayout rl1, rl2, rl3;
    /**
     * Holds the lists and current selections for this fragment; the dialogs get the same instance,
     * so their choices are visible here without copying.
     */
    private TurnInfo turnInfo;
    private View rootView;
    private TurnsGivingActivity activity;
    private RecyclerViewAdapterCalendarDay adapterCalendarDay;
    private RecyclerView recyclerViewDay, recyclerViewHour;
    private ArrayList<CalendarMonth> calendarMonths;
    private ArrayList<ClinicDoctor> clinicDoctors;
    private ArrayList<TurnType> turnTypes;
    private LoadingDialog loadingDialog;
    private String yearAndMonthAndDay;
    /**
     * These three fields are static, so they are shared by every instance and can be read by
     * classes that hold no fragment reference; setting them on one instance changes them for all.
     */
    public static CalendarHour calendarHour;
    public static int doctorId;
    public static boolean doctorNotFound;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // readyToBack stays false until a months list, possibly empty, has been set up, so the
        // activity can hold back navigation while the request chain is running.
        rootView = inflater.inflate(R.layout.fragment_enter_turn_info, container, false);
        turnInfo = new TurnInfo();
        activity.readyToBack = false;
        loadingDialog = new LoadingDialog(activity);

        rv1 = rootView.findViewById(R.id.rv1);
        rv2 = rootView.findViewById(R.id.rv2);
        rv3 = rootView.findViewById(R.id.rv3);

        rl1 = rootView.findViewById(R.id.rl1);
        rl2 = rootView.findViewById(R.id.rl2);
        rl3 = rootView.findViewById(R.id.rl3);

        // Starts the chain; getDoctors and initialMonths follow from the success handlers, not
        // from here.
        getTurnTypes();

        initialActionListener();

        return rootView;
    }

    private void initialActionListener() {
        RelativeLayout rlSelectTurnType = rootView.findViewById(R.id.tt);
        RelativeLayout rlSelectDoctor = rootView.findViewById(R.id.dr);

        // Both dialogs receive the shared turnInfo and this fragment, so a choice made in them can
        // update the selection and call back into refreshList.
        rlSelectTurnType.setOnClickListener(view -> new TurnSelectTurnTypeDialog(activity, turnInfo, EnterTurnInfoFragment.this).show());

        rlSelectDoctor.setOnClickListener(v -> new TurnSelectDoctorDialog(activity, turnInfo, EnterTurnInfoFragment.this).show());

    }


    /**
     * The bundle is empty; callers still have to call setActivity and setDoctorId before the view
     * is created.
     */
    public static EnterTurnInfoFragment newInstance() {
        Bundle bundle = new Bundle();
        EnterTurnInfoFragment fragment = new EnterTurnInfoFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void getTurnTypes() {
        loadingDialog.show();

        // Builds the request as turnType URL plus ?doctor_id=, using whatever doctorId holds when
        // this runs.
        MosiReq mosiReq = new MosiReq(
                Request.Method.GET, Configs.turnType + "?doctor_id=" + doctorId,
                response -> {
                    turnTypes = new ArrayList<>();
                    try {
                        response = Configs.getResponseClear(response);
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("response");

                        // Entries missing "id" or "title" are still added, keeping the TurnType
                        // defaults for the missing parts.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            TurnType turnType = new TurnType();
                            JSONObject turnTypeJson = jsonArray.getJSONObject(i);
                            if (turnTypeJson.has("id")) {
                                turnType.setId(turnTypeJson.getInt("id"));
                            }
                            if (turnTypeJson.has("title")) {
                                turnType.setTitle(turnTypeJson.getString("title"));
                            }

                            turnTypes.add(turnType);
                        }
                        turnInfo.setTurnTypes(turnTypes);
                        // The first type is selected automatically. An empty array makes get(0)
                        // throw, which lands in the catch below, shows a fixed toast and closes
                        // the activity.
                        turnInfo.setSelectedTurnType(turnTypes.get(0));
                        TextView title1 = rootView.findViewById(R.id.val1);
                        title1.setText(turnInfo.getSelectedTurnType().getTitle());
                        LinearLayout selectTurnType = rootView.findViewById(R.id.turn_type_ll);
                        // With only one type there is nothing to choose, so the selector row is
                        // hidden.
                        if (turnTypes.size() == 1) {
                            selectTurnType.setVisibility(View.GONE);
                        } else {
                            selectTurnType.setVisibility(View.VISIBLE);
                        }
                        // Doctors are loaded only now because their URL carries the selected turn
                        // type id.
                        getDoctors();

                    } catch (Exception e) {
                        Configs.showToast("خدمتی تعریف نشده", activity);
                        activity.finish();
                        e.printStackTrace();
                        loadingDialog.hide();
                    }
                }, error -> {
            // On a network error the activity is closed after ErrorHandler has handled it, so no
            // later step in the chain runs.
            new ErrorHandler(getActivity(), error);
            activity.finish();
            Configs.showToast("خطایی رخ داده است لطفا دوباره تلاش کنید", activity);
        });
        AppController.getInstance(activity.getApplicationContext()).addToRequestQueue(mosiReq);
    }

    private void getDoctors() {
        loadingDialog.show();
        // Reset on each call so that a previous not-found result does not change the months URL
        // after a successful reload.
        doctorNotFound = false;
        MosiReq mosiReq = new MosiReq(
                Request.Method.GET, Configs.clinicDoctors + "/" + doctorId + "?turnType=" + turnInfo.getSelectedTurnType().getId(),
                response -> {
                    try {
                        response = Configs.getResponseClear(response);
                        JSONObject tempObject = new JSONObject(response);
                        JSONObject jsonObject = tempObject.getJSONObject("response");

                        clinicDoctors = new ArrayList<>();

                        // "response" is an object keyed by clinic doctor id with the name as
                        // value, e.g. {"12":"name"} gives a ClinicDoctor with id 12. A value that
                        // is not a string still adds a ClinicDoctor, one with no id or name set.
                        Iterator<String> iter = jsonObject.keys();
                        while (iter.hasNext()) {
                            ClinicDoctor clinicDoctor = new ClinicDoctor();
                            String key = iter.next();
                            if (jsonObject.get(key) instanceof String) {
                                clinicDoctor.setCilinicDoctor(Integer.parseInt(key));
                                clinicDoctor.setDoctorName(jsonObject.getString(key));
                            }
                            clinicDoctors.add(clinicDoctor);
                        }

                        turnInfo.setClinicDoctors(clinicDoctors);
                        // An empty object throws here and takes the catch path below.
                        turnInfo.setSelectedDoctor(clinicDoctors.get(0));

                        TextView title = rootView.findViewById(R.id.val2);
                        title.setText(turnInfo.getSelectedDoctor().getDoctorName());

                        LinearLayout doctorLayout = rootView.findViewById(R.id.select_dr);

                        if (clinicDoctors.size() == 1) {
                            doctorLayout.setVisibility(View.GONE);
                        } else {
                            doctorLayout.setVisibility(View.VISIBLE);
                        }
                        initialMonths();

                    } catch (Exception e) {
                        // The length of the response string decides between two fallbacks. A body
                        // longer than 20 characters gets a single placeholder doctor with id 0, so
                        // the months URL still carries clinicDoctor=0. A shorter body sets
                        // doctorNotFound and clears the list, so the months URL leaves out
                        // clinicDoctor.
                        if (response.length() > 20) {
                            doctorNotFound = false;
                            LinearLayout doctorLayout = rootView.findViewById(R.id.select_dr);
                            doctorLayout.setVisibility(View.GONE);

                            ClinicDoctor clinicDoctor = new ClinicDoctor();
                            clinicDoctor.setDoctorName("پزشک آزاد");
                            clinicDoctor.setCilinicDoctor(0);

                            clinicDoctors = new ArrayList<>();
                            clinicDoctors.add(clinicDoctor);

                            turnInfo.setClinicDoctors(clinicDoctors);
                            turnInfo.setSelectedDoctor(clinicDoctors.get(0));

                            TextView title = rootView.findViewById(R.id.val2);
                            title.setText(turnInfo.getSelectedDoctor().getDoctorName());

                            // Both fallbacks still go on to load months, so a missing doctor list
                            // does not stop the flow.
                            initialMonths();
                            e.printStackTrace();
                        } else {
                            LinearLayout doctorLayout = rootView.findViewById(R.id.select_dr);
                            doctorLayout.setVisibility(View.GONE);
                            doctorNotFound = true;
                            clinicDoctors = null;
                            initialMonths();
                            e.printStackTrace();
                        }
                    }
                }, error -> {
            new ErrorHandler(getActivity(), error);
            activity.finish();
            Configs.showToast("خطایی رخ داده است لطفا دوباره تلاش کنید", activity);
        });
        AppController.getInstance(activity.getApplicationContext()).addToRequestQueue(mosiReq);
    }


    /**
     * The months URL has three forms. When doctorNotFound is set it is /doctorId?turnType=type.
     * When a doctor list exists it gets &clinicDoctor= as well. When the flag is false and the
     * list is null it is the bare emptyMonths URL.
     */
    private void initialMonths() {
        loadingDialog.show();
        // The list starts empty before the request, so initialMonthsRecyclerView never gets null
        // even when parsing fails.
        calendarMonths = new ArrayList<>();
        String url = Configs.emptyMonths;

        if (doctorNotFound) {
            url += "/" + doctorId + "?turnType=" + turnInfo.getSelectedTurnType().getId();
        } else {
            if (clinicDoctors != null) {
                int clinicDoctorId = turnInfo.getSelectedDoctor().getCilinicDoctor();
                url += "/" + doctorId + "?turnType=" + turnInfo.getSelectedTurnType().getId() + "&clinicDoctor=" + clinicDoctorId;
            }
        }
        MosiReq mosiReq = new MosiReq(
                Request.Method.GET, url,
                response -> {
                    try {
                        response = Configs.getResponseClear(response);
                        Configs.print("Configs.emptyMonths " + response);
                        JSONObject tempObject = new JSONObject(response);
                        JSONObject jsonObject = tempObject.getJSONObject("response");
                        calendarMonths = new ArrayList<>();
                        Iterator<String> iter = jsonObject.keys();
                        // Keys are month numbers and values are years. The order string is the
                        // year followed by a two-digit month: a value of 7 with key "3" gives
                        // "703", and with key "11" it gives "711". Sorting these as numbers then
                        // orders the months by year first and month second.
                        while (iter.hasNext()) {
                            CalendarMonth calenderMonth = new CalendarMonth();
                            String key = iter.next();
                            if (jsonObject.get(key) instanceof String) {
                                calenderMonth.setMonth(Integer.parseInt(key));
                                calenderMonth.setYear(jsonObject.getInt(key));
                                if (Integer.parseInt(key) < 10)
                                    calenderMonth.setOrder(jsonObject.getInt(key) + "0" + key);
                                else
                                    calenderMonth.setOrder(jsonObject.getInt(key) + key);
                            }
                            calendarMonths.add(calenderMonth);
                        }
                        LinearLayout linearLayout = rootView.findViewById(R.id.part2);
                        LinearLayout linearLayout2 = rootView.findViewById(R.id.part3);
                        // Success shows the month and day sections and the activity's bottom bar.
                        linearLayout.setVisibility(View.VISIBLE);
                        linearLayout2.setVisibility(View.VISIBLE);
                        initialMonthsRecyclerView();
                        activity.showBottomBar();
                    } catch (Exception e) {
                        LinearLayout linearLayout = rootView.findViewById(R.id.part2);
                        LinearLayout linearLayout2 = rootView.findViewById(R.id.part3);

                        LinearLayout notFoundLayout = rootView.findViewById(R.id.not_found_layout);
                        TextView goneDescriptionTxt = rootView.findViewById(R.id.gone_description_text);

                        linearLayout.setVisibility(View.GONE);
                        linearLayout2.setVisibility(View.GONE);
                        notFoundLayout.setVisibility(View.VISIBLE);

                        // A custom calendar message from the activity's turn settings replaces the
                        // layout's default text only if it has at least five characters.
                        if (activity.getTurnSetting() != null && activity.getTurnSetting().getCalendarErrorMessage() != null && activity.getTurnSetting().getCalendarErrorMessage().length() >= 5)
                            goneDescriptionTxt.setText(activity.getTurnSetting().getCalendarErrorMessage());
                        loadingDialog.dismiss();
                        activity.readyToBack = true;
                        activity.setStep(0);
                        // The month list is still built, with whatever was parsed before the
                        // failure, so panel 1 and the back flag end up in the same state as on
                        // success.
                        initialMonthsRecyclerView();
                        e.printStackTrace();
                        activity.hideBottomBar();
                    }

                }, error -> {
            new ErrorHandler(getActivity(), error);
            activity.finish();
            Configs.showToast("خطایی رخ داده است لطفا دوباره تلاش کنید", activity);
        });
        AppController.getInstance(activity.getApplicationContext()).addToRequestQueue(mosiReq);
    }


    private void initialMonthsRecyclerView() {
        rv1.setVisibility(View.VISIBLE);
        rl1.setVisibility(View.VISIBLE);
        // Set here as well, so back navigation is allowed once a months list exists, on both the
        // success and the failure path.
        activity.readyToBack = true;
        // The day and hour lists are only looked up here; the calendar adapters reach them through
        // the getters further down.
        recyclerViewDay = rootView.findViewById(R.id.recycler_view_calendar);
        recyclerViewHour = rootView.findViewById(R.id.recycler_view_calendar_hour);
        RecyclerView recyclerViewCalendarMonth = rootView.findViewById(R.id.recycler_view_calendar_month);
        // reverseLayout is true, so the sorted months are laid out starting from the end of the
        // row instead of the start.
        recyclerViewCalendarMonth.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, true));

        if (calendarMonths != null) {
            // Sorts ascending by the numeric value of the order string built in initialMonths;
            // equal values return 0, so their existing order is kept.
            Collections.sort(calendarMonths, (lhs, rhs) -> {
                if (Integer.parseInt(lhs.getOrder()) == Integer.parseInt(rhs.getOrder()))
                    return 0;
                else if (Integer.parseInt(lhs.getOrder()) < Integer.parseInt(rhs.getOrder()))
                    return -1;
                return 1;
            });

        }

        // The adapter gets this fragment and the activity so that picking a month can drive the
        // day and hour panels through the getters.
        RecyclerViewAdapterCalendarMonth recyclerViewAdapterCalendarMonth = new RecyclerViewAdapterCalendarMonth(this, calendarMonths, getActivity(), activity);
        recyclerViewCalendarMonth.setAdapter(recyclerViewAdapterCalendarMonth);
        recyclerViewCalendarMonth.setItemAnimator(new DefaultItemAnimator());
        recyclerViewCalendarMonth.setNestedScrollingEnabled(false);
        recyclerViewCalendarMonth.setFocusable(false);
        // A cache of 12 item views lets a full year of months be scrolled without rebinding.
        recyclerViewCalendarMonth.setItemViewCacheSize(12);
        recyclerViewCalendarMonth.setDrawingCacheEnabled(true);
        recyclerViewCalendarMonth.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
    }

    /**
     * Hides all three panel pairs and refreshes both labels from the current selection. Flag 0
     * also hides the calendar sections and the not-found layout, then reloads doctors for the
     * current turn type, which in turn reloads months. Flag 1 reloads only the months. Any other
     * value changes nothing beyond hiding and relabeling.
     */
    public void refreshList(int flag) {
        rv1.setVisibility(View.GONE);
        rl1.setVisibility(View.GONE);
        rv2.setVisibility(View.GONE);
        rl2.setVisibility(View.GONE);
        rv3.setVisibility(View.GONE);
        rl3.setVisibility(View.GONE);

        TextView title1 = rootView.findViewById(R.id.val1);
        TextView title2 = rootView.findViewById(R.id.val2);

        // Null checks keep the label text unchanged when a selection, or its title, has not been
        // set.
        if (turnInfo.getSelectedTurnType() != null && turnInfo.getSelectedTurnType().getTitle() != null)
            title1.setText(turnInfo.getSelectedTurnType().getTitle());
        if (turnInfo.getSelectedDoctor() != null && turnInfo.getSelectedDoctor().getDoctorName() != null)
            title2.setText(turnInfo.getSelectedDoctor().getDoctorName());
        switch (flag) {
            case 0:
                LinearLayout notFoundLayout = rootView.findViewById(R.id.not_found_layout);
                notFoundLayout.setVisibility(View.GONE);
                LinearLayout calendarMonthLayout = rootView.findViewById(R.id.part2);
                LinearLayout calendarDayLayout = rootView.findViewById(R.id.part3);

                calendarMonthLayout.setVisibility(View.GONE);
                calendarDayLayout.setVisibility(View.GONE);

                getDoctors();

                break;
            case 1:
                initialMonths();
                break;
        }
    }

    /**
     * Writes the static field, so every instance uses the new id; it must run before onCreateView,
     * because getTurnTypes builds its URL from it.
     */
    public void setDoctorId(int id) {
        doctorId = id;
    }

    /**
     * Needed before the view is created: onCreateView, the dialogs and every request handler use
     * this reference directly.
     */
    public void setActivity(TurnsGivingActivity activity) {
        this.activity = activity;
    }

    /**
     * Null until initialMonthsRecyclerView has run.
     */
    public RecyclerView getRecyclerViewDay() {
        return recyclerViewDay;
    }

    /**
     * The day adapter is created elsewhere and stored through the setter below; this fragment does
     * not build it.
     */
    public RecyclerViewAdapterCalendarDay getAdapterCalendarDay() {
        return adapterCalendarDay;
    }

    public void setAdapterCalendarDay(RecyclerViewAdapterCalendarDay adapterCalendarDay) {
        this.adapterCalendarDay = adapterCalendarDay;
    }

    public RecyclerView getRecyclerViewHour() {
        return recyclerViewHour;
    }

    /**
     * Shared so that code outside this fragment can show and hide the same loading dialog that the
     * requests here open.
     */
    public LoadingDialog getLoadingDialog() {
        return loadingDialog;
    }

    /**
     * Package-private; the value is only stored here, set from outside through the setter below
     * and not read anywhere in this fragment.
     */
    String getYearAndMonthAndDay() {
        return yearAndMonthAndDay;
    }

    public void setYearAndMonthAndDay(String yearAndMonthAndDay) {
        this.yearAndMonthAndDay = yearAndMonthAndDay;
    }

    /**
     * Returns the live instance, so changes made through it affect the selections shown and used
     * by refreshList and initialMonths.
     */
    public TurnInfo getTurnInfo() {
        return turnInfo;
    }

    /**
     * Panels 2 and 3 are not shown by this fragment; other classes reveal them through these
     * getters, and refreshList hides them again.
     */
    public FrameLayout getRv2() {
        return rv2;
    }

    public FrameLayout getRv3() {
        return rv3;
    }

    public RelativeLayout getRl2() {
        return rl2;
    }

    public RelativeLayout getRl3() {
        return rl3;
    }
}
