/*
 * Shows the user's turns in a pager with three tabs and keeps a local Room copy of them. The first
 * view creation inflates the layout, queues a GET for the user's turns with canceled ones
 * included, and builds the tabs. Later creations reuse the kept view, recolor the status bar from
 * the tab selection, and fetch again. A successful response is parsed field by field into Turn
 * objects in the static turns list, then written to the database by deleteAll followed by
 * insertAll on a worker thread. setActivity, and setHomeFragment for the guide, must be called
 * before the view is created, since nearly every step goes through activity.
 */
package client.drdr.ir.drdrclient.ui.fragments.mainPageFragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.room.Room;
import androidx.viewpager.widget.ViewPager;

import client.drdr.ir.drdrclient.R;
import client.drdr.ir.drdrclient.configs.Configs;
import client.drdr.ir.drdrclient.controllers.AppController;
import client.drdr.ir.drdrclient.controllers.AppPreferencesHelper;
import client.drdr.ir.drdrclient.controllers.ErrorHandler;
import client.drdr.ir.drdrclient.controllers.MosiReq;
import client.drdr.ir.drdrclient.database.AppDatabase;
import client.drdr.ir.drdrclient.enums.FragmentsType;
import client.drdr.ir.drdrclient.models.Turn;
import client.drdr.ir.drdrclient.ui.activities.MainActivity;
import client.drdr.ir.drdrclient.ui.fragments.mainPageFragments.SubFragments.CanceledTurnsFragment;
import client.drdr.ir.drdrclient.ui.fragments.mainPageFragments.SubFragments.ReferencedTurnsFragment;
import client.drdr.ir.drdrclient.ui.fragments.mainPageFragments.SubFragments.TakenTurnsFragment;

import com.android.volley.Request;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.yokeyword.fragmentation.SupportFragment;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * State kept in fields outlives onDestroyView: the view, the tab layout and the database are
 * reused by later view creations. The three sub-fragments are replaced each time the tabs are
 * rebuilt.
 */
public class MyTurnsFragment extends SupportFragment {
    /**
     * Each of these is reassigned on every setUpViewPager call. Only the taken-turns page is given
     * a reference back to this fragment.
     */
    private TakenTurnsFragment takenTurnsFragment;
    private ReferencedTurnsFragment referencedTurnsFragment;
    private CanceledTurnsFragment canceledTurnsFragment;
    /**
     * Used only to show the one-time guide. It stays null until setHomeFragment is called.
     */
    private HomeFragment homeFragment;

    /**
     * Kept from onCreateView so doThisOnCreateFragment can also run from goToTakenTurns. Inflater
     * and container are read only on the first inflate, while rootView is still null.
     */
    private LayoutInflater inflater;
    private ViewGroup container;
    private Bundle savedInstanceState;
    /**
     * Inflated once and returned by every later onCreateView, which is why the destroy callbacks
     * detach it from its parent.
     */
    private View rootView;
    /**
     * Null until the first intialTabLayout call; doThisOnCreateFragment and goToTakenTurns check
     * for that before using it.
     */
    private TabLayout tablayout;
    private MainActivity activity;


    /**
     * Static, so every instance of this class shares it. The first load empties it and then
     * appends in place, while a reload swaps in a new list once its response arrives.
     */
    public static ArrayList<Turn> turns;
    /**
     * Room database named "db", created lazily on the first doThisOnCreateFragment call.
     */
    private AppDatabase db;
    /**
     * Stores the arguments, then builds or refreshes through doThisOnCreateFragment and returns
     * the kept view. If inflation throws, the catch there leaves rootView null, and null is
     * returned.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater=inflater;
        this.container=container;
        this.savedInstanceState=savedInstanceState;
        doThisOnCreateFragment();
        return rootView;
    }

    /**
     * Takes one of two paths. With no view yet, it inflates and does the first load. With a kept
     * view, it recolors the status bar and reloads. Both paths end with the one-time guide check.
     */
    public void doThisOnCreateFragment() {
        // activity must be set through setActivity before the view is created. This line runs
        // outside the try block, so a missing activity is not caught here. The database is built
        // on the first call and kept.
        if (db == null)
            db = Room.databaseBuilder(activity,
                    AppDatabase.class, "db").build();
        try {
            if(rootView==null)
            {
                rootView = inflater.inflate(R.layout.fragment_my_turns, container, false);
                // The list is replaced before the request is queued, and getMyTurnsData appends to
                // this same instance when its response arrives.
                turns=new ArrayList<Turn>();

                getMyTurnsData();// turns is filled in this method
                // Tabs are built at once on index 2, the taken-turns page, before the response is
                // back. Only getMyTurnsData's error path rebuilds them; its success path does not.
                intialTabLayout(2);


            }else {

                if(tablayout!=null)
                {
                    // TabLayout reports -1 when no tab is selected, and that case gets the
                    // disabled color. Any real selection gets primary dark.
                    if(tablayout.getSelectedTabPosition()==-1)
                    {
                        // setStatusBarColor exists from API 21 on. Clearing
                        // FLAG_TRANSLUCENT_STATUS and adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
                        // lets the window paint the status bar in the chosen color.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                            Window window = activity.getWindow();
                            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                            window.setStatusBarColor(ContextCompat.getColor(activity, R.color.FlKeyDisable0));
                        }
                    }
                    else
                    {
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                            Window window = activity.getWindow();
                            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                            window.setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));
                        }
                    }
                }

                // Runs on every view recreation after the first, whether or not anything changed
                // on the server.
                getMyTurnsDataAgain();

           }
            // Shown at most once. It runs only while the guide7 flag is false and the bottom bar
            // is on this page. If homeFragment is null, the call throws before the flag is set,
            // the catch below only logs it, and the guide is tried again on the next call.
            if(!AppPreferencesHelper.getInstance(activity).getGuide7() && activity.getBottomBar().getSelectedIndex()==FragmentsType.MyTurns.getValue())
            {
                homeFragment.showGuide(activity,activity.getBottomBar().findViewById(R.id.tab_my_turn),"نوبت های من\n\nدر این قسمت می تونید نوبت هایی که گرفتید رو مشاهده کنید", R.color.colorPrimary, R.drawable.calendar_clock,7);
                AppPreferencesHelper.getInstance(activity).setGuide7(true);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reload path. It fetches the same list as getMyTurnsData. On success it rebuilds the tabs on
     * the tab selected before the reload and rewrites the local copy.
     */
    private void getMyTurnsDataAgain(){
        // The waiting overlay is shown only when the bottom bar is on this page, but it is hidden
        // on every outcome, whichever page is current.
        if(activity.getBottomBar().getSelectedIndex()==FragmentsType.MyTurns.getValue())
        {
            activity.getWaiting().setVisibility(View.VISIBLE);//remember to set it to GONE
            Configs.print("waiting show 5");
        }
        // The query carries the stored user id and showCanceledTurns=1, so the canceled-turns page
        // can be filled from the same list.
        final MosiReq jsonObjReq = new MosiReq(Request.Method.GET,
                Configs.clientTurns+"?userAppId="+AppPreferencesHelper.getInstance(activity).getUserId()+"&showCanceledTurns=1",
                response -> {
                    // A new list is made only inside the callback, so the old turns stay in place
                    // while the request is in flight.
                    turns = new ArrayList<Turn>();
                    try {
                        // The raw response goes through Configs.getResponseClear before parsing.
                        // The result must be a JSON object whose "response" key holds an array;
                        // otherwise the catch below handles it.
                        JSONObject obj = new JSONObject(Configs.getResponseClear(response));
                        JSONArray turnArray = obj.getJSONArray("response");
                        for (int i = 0; i < turnArray.length(); i++) {
                            Turn addTurn = new Turn();
                            JSONObject hrs = turnArray.getJSONObject(i);
                            // A field is copied only when its key exists, so an absent key leaves
                            // the Turn's default. Numeric fields arrive as text and go through
                            // Integer.parseInt. A value such as "abc", or a JSON null read as
                            // "null", throws and ends the whole loop in the catch.
                            if (hrs.has("id")) {
                                addTurn.setId(Integer.parseInt(hrs.getString("id")));
                            }
                            if (hrs.has("doctor_id")) {
                                addTurn.setDoctor_id(Integer.parseInt(hrs.getString("doctor_id")));
                                // The profile image path is derived from the doctor id: doctor_id
                                // "42" gives the site images path plus "42.jpg". An "image" key,
                                // read further down, overwrites this.
                                addTurn.setProfile_img("http://clinic.example/images/site/" + hrs.getString("doctor_id") + ".jpg");
                            }
                            if (hrs.has("turn_status_id")) {
                                addTurn.setTurn_status_id(Integer.parseInt(hrs.getString("turn_status_id")));
                            }
                            if (hrs.has("first_name")) {
                                addTurn.setFirst_name(hrs.getString("first_name"));
                            }
                            if (hrs.has("last_name")) {
                                addTurn.setLast_name(hrs.getString("last_name"));
                            }

                            if (hrs.has("turn_type_id")) {
                                addTurn.setTurn_type_id(Integer.parseInt(hrs.getString("turn_type_id")));
                            }
                            if (hrs.has("mobile")) {
                                addTurn.setMobile(hrs.getString("mobile"));
                            }
                            if (hrs.has("national_code")) {
                                addTurn.setNational_code(hrs.getString("national_code"));
                            }
                            if (hrs.has("reserve_type_id")) {
                                addTurn.setReserve_type_id(hrs.getString("reserve_type_id"));
                            }
                            if (hrs.has("start_time")) {
                                addTurn.setStart_time(hrs.getString("start_time"));
                            }
                            if (hrs.has("suspend_time")) {
                                addTurn.setSuspend_time(hrs.getString("suspend_time"));
                            }
                            if (hrs.has("tracking_number")) {
                                addTurn.setTracking_number(hrs.getString("tracking_number"));
                            }
                            if (hrs.has("doctor_fname")) {
                                addTurn.setDoctor_fname(hrs.getString("doctor_fname"));
                            }
                            if (hrs.has("doctor_lname")) {
                                addTurn.setDoctor_lname(hrs.getString("doctor_lname"));
                            }
                            if (hrs.has("doctor_proficiency")) {
                                addTurn.setDoctor_proficiency(hrs.getString("doctor_proficiency"));
                            }
                            if (hrs.has("doctor_education")) {
                                addTurn.setDoctor_education(hrs.getString("doctor_education"));
                            }
                            if (hrs.has("doctor_province")) {
                                addTurn.setDoctor_province(hrs.getString("doctor_province"));
                            }
                            if (hrs.has("doctor_city")) {
                                addTurn.setDoctor_city(hrs.getString("doctor_city"));
                            }
                            if (hrs.has("doctor_number_visit")) {
                                addTurn.setDoctor_number_visit(hrs.getString("doctor_number_visit"));
                            }
                            if (hrs.has("is_doctor")) {
                                addTurn.setIs_doctor(Integer.parseInt(hrs.getString("is_doctor")));
                            }
                            if (hrs.has("multi_doctor")) {
                                addTurn.setMulti_doctor(Integer.parseInt(hrs.getString("multi_doctor")));
                            }
                            if (hrs.has("address")) {
                                addTurn.setAddress(hrs.getString("address"));
                            }
                            // A JSON null comes back from getString as the text "null" and maps to
                            // 0.0. Any other non-numeric text makes Double.parseDouble throw and
                            // aborts the parse.
                            if (hrs.has("lat")) {
                                if (hrs.getString("lat") != null) {
                                    if(!hrs.getString("lat").equals("null"))
                                    {
                                        addTurn.setLat(Double.parseDouble(hrs.getString("lat")));
                                    }
                                    else {
                                        addTurn.setLat(0.0);
                                    }
                                } else {
                                    addTurn.setLat(0.0);
                                }
                            }
                            if (hrs.has("long")) {
                                if (hrs.getString("long") != null) {
                                    if(!hrs.getString("long").equals("null"))
                                    {
                                        addTurn.setLong(Double.parseDouble(hrs.getString("long")));
                                    } else {
                                        addTurn.setLong(0.0);
                                    }
                                } else {
                                    addTurn.setLong(0.0);
                                }
                            }
                            if (hrs.has("tel")) {
                                addTurn.setTel(hrs.getString("tel"));
                            }
                            if (hrs.has("reserve_tel")) {
                                addTurn.setReserve_tel(hrs.getString("reserve_tel"));
                            }
                            if (hrs.has("site_url")) {
                                addTurn.setSite_url(hrs.getString("site_url"));
                            }
                            if (hrs.has("visitor_doctor_fname")) {
                                addTurn.setVisitor_doctor_fname(hrs.getString("visitor_doctor_fname"));
                            }
                            if (hrs.has("visitor_doctor_lname")) {
                                addTurn.setVisitor_doctor_lname(hrs.getString("visitor_doctor_lname"));
                            }
                            if (hrs.has("visitor_doctor_proficiency")) {
                                addTurn.setVisitor_doctor_proficiency(hrs.getString("visitor_doctor_proficiency"));
                            }
                            if (hrs.has("visitor_doctor_education")) {
                                addTurn.setVisitor_doctor_education(hrs.getString("visitor_doctor_education"));
                            }
                            if (hrs.has("visitor_doctor_number_visit")) {
                                addTurn.setVisitor_doctor_number_visit(hrs.getString("visitor_doctor_number_visit"));
                            }
                            if (hrs.has("turn_hour")) {
                                addTurn.setTurn_hour(hrs.getString("turn_hour"));
                            }
                            // Only this reload parser reads this key. Turns from the first load
                            // never carry it.
                            if (hrs.has("turn_hour_suspend")) {
                                addTurn.setTurn_hour_suspend(hrs.getString("turn_hour_suspend"));
                            }
                            if (hrs.has("user_status_id")) {
                                addTurn.setUser_status_id(Integer.parseInt(hrs.getString("user_status_id")));
                            }
                            if (hrs.has("type_of_activity")) {
                                addTurn.setType_of_activity(Integer.parseInt(hrs.getString("type_of_activity")));
                            }
                            if (hrs.has("doctor_proficiency_description")) {
                                addTurn.setProficiency_description(hrs.getString("doctor_proficiency_description"));
                            }
                            if (hrs.has("delete_date")) {
                                addTurn.setDelete_date(hrs.getString("delete_date"));
                            }
                            if (hrs.has("image")) {
                                // Overrides the path built from doctor_id when present. For
                                // example, image "a.png" gives the site images path plus "a.png".
                                addTurn.setProfile_img("http://clinic.example/images/site/" +hrs.getString("image"));
                            }
                            // A Turn is added only after all its fields parse, so after a failure
                            // the list holds just the records before the failing one.
                            turns.add(addTurn);
                        }
                        // Keeps the tab that was selected before the reload. If position 1 was
                        // selected, the pages are rebuilt and 1 is selected again. If no tab was
                        // selected, position -1 finds no tab, and the rebuild leaves tab 2
                        // selected.
                        intialTabLayout(tablayout.getSelectedTabPosition());
                        activity.getWaiting().setVisibility(View.GONE);
                        // The local copy is rewritten only from a list read whole.
                        removeAllTurnsAndAddAllTurn();

                    } catch (Exception e) {
                        // After a parse failure, turns keeps the records read so far, the tabs go
                        // back to index 2, and the database is not touched.
                        e.printStackTrace();
                        activity.getWaiting().setVisibility(View.GONE);
                        intialTabLayout(2);

                    } finally {
                        activity.getWaiting().setVisibility(View.GONE);
                    }
                }, error -> {
            // Network or server failure. ErrorHandler is given the error, the overlay is hidden,
            // and the tabs are rebuilt on index 2 with the previous turns list still in place.
            new ErrorHandler(activity,error);
            activity.getWaiting().setVisibility(View.GONE);
            intialTabLayout(2);
        });
        // Adding request to request jsonQueue
        AppController.getInstance(activity.getApplicationContext()).addToRequestQueue(jsonObjReq);

    }

    // first load of the turns, when the fragment view is created
    private void getMyTurnsData(){
        // First-load request. It shows no waiting overlay, and it fills the list made in
        // doThisOnCreateFragment instead of creating one.
        final MosiReq jsonObjReq = new MosiReq(Request.Method.GET,
                Configs.clientTurns+"?userAppId="+AppPreferencesHelper.getInstance(activity).getUserId()+"&showCanceledTurns=1",
                response -> {
                    // On success, the parsed turns are appended and saved to the database, but the
                    // tabs are not rebuilt here.
                    try {
                        JSONObject obj = new JSONObject(Configs.getResponseClear(response));
                        JSONArray turnArray = obj.getJSONArray("response");
                        for (int i = 0; i < turnArray.length(); i++) {
                            Turn addTurn = new Turn();
                            JSONObject hrs = turnArray.getJSONObject(i);
                            // Same field rules as the reload parser: a missing key is skipped, and
                            // non-numeric text in a numeric field aborts the loop.
                            if (hrs.has("id")) {
                                addTurn.setId(Integer.parseInt(hrs.getString("id")));
                            }
                            if (hrs.has("doctor_id")) {
                                addTurn.setDoctor_id(Integer.parseInt(hrs.getString("doctor_id")));
                                addTurn.setProfile_img("http://clinic.example/images/site/" + hrs.getString("doctor_id") + ".jpg");
                            }
                            if (hrs.has("turn_status_id")) {
                                addTurn.setTurn_status_id(Integer.parseInt(hrs.getString("turn_status_id")));
                            }
                            if (hrs.has("first_name")) {
                                addTurn.setFirst_name(hrs.getString("first_name"));
                            }
                            if (hrs.has("last_name")) {
                                addTurn.setLast_name(hrs.getString("last_name"));
                            }

                            if (hrs.has("turn_type_id")) {
                                addTurn.setTurn_type_id(Integer.parseInt(hrs.getString("turn_type_id")));
                            }
                            if (hrs.has("mobile")) {
                                addTurn.setMobile(hrs.getString("mobile"));
                            }
                            if (hrs.has("national_code")) {
                                addTurn.setNational_code(hrs.getString("national_code"));
                            }
                            if (hrs.has("reserve_type_id")) {
                                addTurn.setReserve_type_id(hrs.getString("reserve_type_id"));
                            }
                            if (hrs.has("start_time")) {
                                addTurn.setStart_time(hrs.getString("start_time"));
                            }
                            if (hrs.has("suspend_time")) {
                                addTurn.setSuspend_time(hrs.getString("suspend_time"));
                            }
                            if (hrs.has("tracking_number")) {
                                addTurn.setTracking_number(hrs.getString("tracking_number"));
                            }
                            if (hrs.has("doctor_fname")) {
                                addTurn.setDoctor_fname(hrs.getString("doctor_fname"));
                            }
                            if (hrs.has("doctor_lname")) {
                                addTurn.setDoctor_lname(hrs.getString("doctor_lname"));
                            }
                            if (hrs.has("doctor_proficiency")) {
                                addTurn.setDoctor_proficiency(hrs.getString("doctor_proficiency"));
                            }
                            if (hrs.has("doctor_education")) {
                                addTurn.setDoctor_education(hrs.getString("doctor_education"));
                            }
                            if (hrs.has("doctor_province")) {
                                addTurn.setDoctor_province(hrs.getString("doctor_province"));
                            }
                            if (hrs.has("doctor_city")) {
                                addTurn.setDoctor_city(hrs.getString("doctor_city"));
                            }
                            if (hrs.has("doctor_number_visit")) {
                                addTurn.setDoctor_number_visit(hrs.getString("doctor_number_visit"));
                            }
                            if (hrs.has("is_doctor")) {
                                addTurn.setIs_doctor(Integer.parseInt(hrs.getString("is_doctor")));
                            }
                            if (hrs.has("multi_doctor")) {
                                addTurn.setMulti_doctor(Integer.parseInt(hrs.getString("multi_doctor")));
                            }
                            if (hrs.has("address")) {
                                addTurn.setAddress(hrs.getString("address"));
                            }
                            if (hrs.has("lat")) {
                                // Same outcome as the reload's nested checks: the text "null"
                                // becomes 0.0, and other non-numeric text throws.
                                addTurn.setLat(hrs.getString("lat").equals("null") ? 0.0 : Double.parseDouble(hrs.getString("lat")));
                            }
                            if (hrs.has("long")) {
                                addTurn.setLong(hrs.getString("long").equals("null") ? 0.0 : Double.parseDouble(hrs.getString("long")));
                            }
                            if (hrs.has("tel")) {
                                addTurn.setTel(hrs.getString("tel"));
                            }
                            if (hrs.has("reserve_tel")) {
                                addTurn.setReserve_tel(hrs.getString("reserve_tel"));
                            }
                            if (hrs.has("site_url")) {
                                addTurn.setSite_url(hrs.getString("site_url"));
                            }
                            if (hrs.has("visitor_doctor_fname")) {
                                addTurn.setVisitor_doctor_fname(hrs.getString("visitor_doctor_fname"));
                            }
                            if (hrs.has("visitor_doctor_lname")) {
                                addTurn.setVisitor_doctor_lname(hrs.getString("visitor_doctor_lname"));
                            }
                            if (hrs.has("visitor_doctor_proficiency")) {
                                addTurn.setVisitor_doctor_proficiency(hrs.getString("visitor_doctor_proficiency"));
                            }
                            if (hrs.has("visitor_doctor_education")) {
                                addTurn.setVisitor_doctor_education(hrs.getString("visitor_doctor_education"));
                            }
                            if (hrs.has("visitor_doctor_number_visit")) {
                                addTurn.setVisitor_doctor_number_visit(hrs.getString("visitor_doctor_number_visit"));
                            }
                            if (hrs.has("turn_hour")) {
                                addTurn.setTurn_hour(hrs.getString("turn_hour"));
                            }
                            if (hrs.has("user_status_id")) {
                                addTurn.setUser_status_id(Integer.parseInt(hrs.getString("user_status_id")));
                            }
                            if (hrs.has("type_of_activity")) {
                                addTurn.setType_of_activity(Integer.parseInt(hrs.getString("type_of_activity")));
                            }
                            if (hrs.has("doctor_proficiency_description")) {
                                addTurn.setProficiency_description(hrs.getString("doctor_proficiency_description"));
                            }
                            if (hrs.has("delete_date")) {
                                addTurn.setDelete_date(hrs.getString("delete_date"));
                            }
                            if (hrs.has("image")) {
                                addTurn.setProfile_img("http://clinic.example/images/site/"+hrs.getString("image"));
                            }

                            // Appends to the list created just before this request was queued.
                            // Rows from a failed parse stay in it.
                            turns.add(addTurn);
                        }
                        // Reached only when every record parsed, so the local copy is never
                        // replaced by a partial list from this path.
                        removeAllTurnsAndAddAllTurn();
                    } catch (Exception e) {
                        // Only logged. The tabs stay as built before the request, and the database
                        // keeps its previous rows.
                        e.printStackTrace();
                    }
                }, error -> {
            // On a failed request, the previous database rows remain, and the tabs are rebuilt on
            // index 2 with the still-empty list.
            new ErrorHandler(activity,error);
            intialTabLayout(2);
        });
        // Adding request to request jsonQueue
        AppController.getInstance(activity.getApplicationContext()).addToRequestQueue(jsonObjReq);
    }
    /**
     * Replaces the Room table with the current turns list. The work runs on a background thread
     * because Room by default refuses database calls on the main thread.
     */
    private void removeAllTurnsAndAddAllTurn() {
        // Each call gets its own single-thread executor. Two calls close together therefore run on
        // separate threads, and their delete and insert steps may interleave.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            try {
                // Delete comes before insert so the table ends with exactly the list's rows. If
                // deleteAll throws, the insert is skipped and the exception is only logged.
                db.TurnDBDao().deleteAll();
                // Reads the static field when the task runs, not when it was queued. If a newer
                // response has swapped the list by then, the newer list is written.
                db.TurnDBDao().insertAll(turns);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // Its thread ends once the rewrite is done.
        executor.shutdown();
    }

    /**
     * The tabs and the pager are rebuilt from scratch on each call, and the selection listener
     * replaces the previous call's. selectedTab may be any index; out-of-range values leave tab 2
     * selected.
     */
    private void intialTabLayout(int selectedTab) {
        // Any exception raised here, such as rootView being null because inflation failed, is only
        // logged and leaves the tabs as they were.
        try{
            // Both views are looked up in the kept rootView on every call, so the same pager and
            // tab layout are reused across rebuilds.
            ViewPager viewPager = rootView.findViewById(R.id.fragment_vp);
            tablayout = rootView.findViewById(R.id.tablayout);
            // Creates a new adapter and three new page fragments each time.
            setUpViewPager(viewPager);
            // The previous call's selection listener goes; setupWithViewPager adds its own again.
            tablayout.clearOnTabSelectedListeners();
            tablayout.setupWithViewPager(viewPager);

            // Medium is the face used for the selected title, and ultra-light for unselected ones.
            final Typeface iransans_medium = Typeface.createFromAsset(activity.getAssets(), Configs.fontPathM);
            final Typeface iransans_ultraLight = Typeface.createFromAsset(activity.getAssets(), Configs.fontPathU);

            // The selected tab's title gets the medium face and white text. The tab bar and status
            // bar are then colored by the tab's index.
            tablayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {


                    // Reaches the title by walking TabLayout's children: child 0 is the tab strip,
                    // its child at the tab's position is the tab view, and child 1 of that is
                    // taken as the title TextView.
                    ViewGroup vg = (ViewGroup)tablayout.getChildAt(0);
                    LinearLayout vgTab = (LinearLayout)vg.getChildAt(tab.getPosition());
                    TextView title = (TextView)vgTab.getChildAt(1);
                    title.setTypeface(iransans_medium);
                    title.setTextColor(getResources().getColor(R.color.white));

                    if(tab.getPosition()==-1)
                    {
                        tablayout.setBackgroundColor(getResources().getColor(R.color.FlKeyDisable1));
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                            Window window = activity.getWindow();
                            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                            window.setStatusBarColor(ContextCompat.getColor(activity, R.color.FlKeyDisable0));
                        }
                    }else {
                        // A selected tab with index 0 to 2 lands here. The tab bar and, from API
                        // 21 on, the status bar take the primary color.
                        tablayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                            Window window = activity.getWindow();
                            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                            window.setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimary));
                        }
                    }


                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    // An unselected tab keeps white text but switches to the ultra-light face.
                    ViewGroup vg = (ViewGroup)tablayout.getChildAt(0);
                    LinearLayout vgTab = (LinearLayout)vg.getChildAt(tab.getPosition());
                    TextView title = (TextView)vgTab.getChildAt(1);
                    title.setTypeface(iransans_ultraLight);
                    title.setTextColor(getResources().getColor(R.color.white));

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
            // Sets every title to medium first. The select sequence below then turns the titles of
            // unselected tabs back to ultra-light.
            changeTabsFont();

            // getTabAt returns null for an index outside the tabs, which is what keeps an
            // out-of-range request on tab 2.
            TabLayout.Tab tab = tablayout.getTabAt(selectedTab);
            TabLayout.Tab tab0 = tablayout.getTabAt(0);
            TabLayout.Tab tab1 = tablayout.getTabAt(1);
            TabLayout.Tab tab2 = tablayout.getTabAt(2);
            // Selecting 0, 1 and 2 in turn fires the listener for each. Tab 0 is already selected
            // after setupWithViewPager, so selecting it again is a reselect and does nothing.
            // Selecting tab 1 unselects tab 0, and selecting tab 2 unselects tab 1. The result is
            // light titles on 0 and 1 and a medium title on 2.
            if (tab0 != null && tab1 != null && tab2 != null) {
                tab0.select();
                tab1.select();
                tab2.select();

            }
            // Trace for selectedTab 0: after the loop, selecting 0 unselects 2. Tab 0 ends medium
            // and primary-colored, and tabs 1 and 2 end light.
            if(tab!=null)
            {
                tab.select();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Fills the pager with a fresh adapter holding three new sub-fragments, each wired to the
     * activity.
     */
    public void setUpViewPager(ViewPager viewPager) {
        try{
            // The adapter uses the activity's support FragmentManager, so page fragments live in
            // the activity's manager, not in this fragment's child manager.
            ViewPagerAdapter adapter = new ViewPagerAdapter(activity.getSupportFragmentManager());

            referencedTurnsFragment = ReferencedTurnsFragment.newInstance();
            referencedTurnsFragment.setActivity(activity);

            takenTurnsFragment = TakenTurnsFragment.newInstance();
            takenTurnsFragment.setActivity(activity);

            canceledTurnsFragment = CanceledTurnsFragment.newInstance();
            canceledTurnsFragment.setActivity(activity);

            // Only the taken-turns page gets this back-reference.
            takenTurnsFragment.setMyTurnsFragment(this);
            // Page order fixes the indexes used throughout: canceled turns at 0, referenced turns
            // at 1, taken turns at 2.
            adapter.add(canceledTurnsFragment,"حذف شده");
            adapter.add(referencedTurnsFragment,"گذشته");
            adapter.add(takenTurnsFragment,"آینده");
            viewPager.setAdapter(adapter);
        }
        catch(NullPointerException e)
        {
            // Only a NullPointerException, such as one from a null activity, is caught and logged;
            // other exceptions reach the caller's try block.
            e.printStackTrace();
        }

    }

    /**
     * Moves to the taken-turns tab and then runs the create flow again. With a kept view, that
     * flow reloads, and on success the tabs are rebuilt on the tab just selected.
     */
    public void goToTakenTurns(){
        if(tablayout!=null){
            // Index 2 is the taken-turns page because of the order in which setUpViewPager adds
            // the pages.
            tablayout.getTabAt(2).select();
        }

        // If the view was never created, this takes the first-load path and inflates with the
        // inflater and container stored by onCreateView.
        doThisOnCreateFragment();

    }
    /**
     * Sets the medium face on every TextView found directly inside each tab view of the tab strip,
     * which is child 0 of the tab layout.
     */
    private void changeTabsFont() {
        ViewGroup vg = (ViewGroup) tablayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    // A Typeface is loaded from assets once for each TextView found, not once for
                    // the whole loop.
                    Typeface typeface = Typeface.createFromAsset(activity.getAssets(), Configs.fontPathM);
                    ((TextView) tabViewChild).setTypeface(typeface);

                }
            }
        }
    }
    /**
     * Pager adapter backed by the fragment instances handed to add, in the order they were added.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        /**
         * Parallel lists kept at the same length by add, so a position indexes a page and its
         * title together.
         */
        private final List<Fragment> fragmnetList = new ArrayList<>();
        private final List<String> fragmentTitle = new ArrayList<>();


        ViewPagerAdapter(FragmentManager fm) {
            // With this behavior, only the current page is moved to the resumed state; the other
            // pages stop at started.
            super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when its fragment manager holds no fragment
            // already tagged for this pager and position. In that case the fragment added at this
            // position is returned.
            return fragmnetList.get(position);
        }

        @Override
        public int getCount() {
            return fragmnetList.size();
        }

        /**
         * Appends to both lists together; the add order sets each page's position.
         */
        public void add(Fragment fragment, String title) {
            fragmnetList.add(fragment);
            fragmentTitle.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {

            // Returns the title added with the page at this position, which setupWithViewPager
            // uses for the tab text.
            return fragmentTitle.get(position);
        }
    }
    /**
     * Sets an empty arguments bundle; activity and homeFragment must still be set through their
     * setters.
     */
    public static MyTurnsFragment newInstance() {
        Bundle args = new Bundle();
        MyTurnsFragment fragment = new MyTurnsFragment();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    public HomeFragment getHomeFragment() {
        return homeFragment;
    }
    /**
     * Needed before the guide check in doThisOnCreateFragment runs.
     */
    public void setHomeFragment(HomeFragment homeFragment) {
        this.homeFragment = homeFragment;
    }

    /**
     * Must be called before the view is created. The database builder, the request URL, the status
     * bar and the pager setup all use this reference.
     */
    public void setActivity(MainActivity activity) {
        this.activity = activity;
    }
    /**
     * removeAllViews clears every child of the parent container, not just rootView. If rootView
     * has no parent, the call throws and the catch only logs it.
     */
    @Override
    public void onDestroyView() {
        // detach the kept rootView from its parent so it can be reused
        if(rootView!=null){
            try{
                ((ViewGroup)rootView.getParent()).removeAllViews();
            }catch ( Exception e) { e.printStackTrace(); }
        }

        super.onDestroyView();
    }

    /**
     * Repeats the detach from onDestroyView. If that already ran, rootView has no parent, so the
     * call throws and the exception is only logged.
     */
    @Override
    public void onDestroy() {
        if(rootView!=null){
            try{
                ((ViewGroup)rootView.getParent()).removeAllViews();
            }catch ( Exception e) { e.printStackTrace(); }
        }
        super.onDestroy();
    }
}
