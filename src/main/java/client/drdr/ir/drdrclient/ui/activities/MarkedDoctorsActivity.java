/*
 * Shows the current user's bookmarked doctors. Each time the activity resumes, a GET request
 * fetches the list, and each JSON item is parsed into a Doctor stored in the shared static
 * MainActivity.bookmarks. initRecyclerView then copies those entries into a new list for
 * RecyclerViewAdapterMarked, or shows the empty layout when there are none. The back arrow is the
 * only other control.
 */
package client.drdr.ir.drdrclient.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import client.drdr.ir.drdrclient.R;
import client.drdr.ir.drdrclient.adapters.recyclerViewAdapters.RecyclerViewAdapterMarked;
import client.drdr.ir.drdrclient.configs.Configs;
import client.drdr.ir.drdrclient.controllers.AppController;
import client.drdr.ir.drdrclient.controllers.AppPreferencesHelper;
import client.drdr.ir.drdrclient.controllers.ErrorHandler;
import client.drdr.ir.drdrclient.controllers.MosiReq;
import client.drdr.ir.drdrclient.enums.Event;
import client.drdr.ir.drdrclient.models.Doctor;

import com.android.volley.Request;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MarkedDoctorsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_marked_doctors);
        AppController.logEvent(Event.ShowBookmarks, this);
        initActionListener();
    }

    private void getMarkedDoctors() {
        // The user id goes in the query string. On a network error only ErrorHandler runs, and
        // initRecyclerView is not called, so the list on screen stays as it was.
        MosiReq mosiReq = new MosiReq(Request.Method.GET, Configs.clientDoctorsMark + "?user_id=" + AppPreferencesHelper.getInstance(this).getUserId(), result -> {
            String response;
            try {
                response = Configs.getResponseClear(result);
                JSONObject jsonObject = new JSONObject(response);
                JSONArray jsonArray = jsonObject.getJSONArray("response");
                // The shared list is replaced before parsing, so entries from an earlier fetch are
                // never mixed with the new ones.
                MainActivity.bookmarks = new ArrayList<>();

                for (int i = 0; i < jsonArray.length(); i++) {
                    // parse response
                    JSONObject item = jsonArray.getJSONObject(i);
                    Doctor doctor = new Doctor();
                    // Every key is optional; a key missing from an item leaves that Doctor field
                    // at its default.
                    if (item.has("id")) {
                        doctor.setId(item.getString("id"));
                    }
                    if (item.has("user_id")) {
                        // Numeric fields arrive as strings and go through Integer.parseInt. A
                        // missing or non-numeric value throws, and control jumps to the catch
                        // block.
                        doctor.setUser_id(Integer.parseInt(item.getString("user_id")));
                    }
                    if (item.has("doctor_id")) {
                        doctor.setDoctor_id(Integer.parseInt(item.getString("doctor_id")));
                    }
                    if (item.has("first_name")) {
                        doctor.setFirst_name(item.getString("first_name"));
                    }
                    if (item.has("last_name")) {
                        doctor.setLast_name(item.getString("last_name"));
                    }
                    if (item.has("proficiency")) {
                        doctor.setProficiency(item.getString("proficiency"));
                    }
                    if (item.has("education")) {
                        doctor.setEducation(item.getString("education"));
                    }
                    if (item.has("address")) {
                        doctor.setAddress(item.getString("address"));
                    }
                    if (item.has("site_url")) {
                        doctor.setSite_url(item.getString("site_url"));
                    }
                    if (item.has("reserve_tel")) {
                        doctor.setReserve_tel(item.getString("reserve_tel"));
                    }
                    if (item.has("tel")) {
                        doctor.setTel(item.getString("tel"));
                    }
                    if (item.has("province")) {
                        doctor.setProvince(item.getString("province"));
                    }
                    if (item.has("city")) {
                        doctor.setCity(item.getString("city"));
                    }
                    if (item.has("doctor_sys_num")) {
                        doctor.setDoctor_sys_num(item.getString("doctor_sys_num"));
                    }
                    if (item.has("is_doctor")) {
                        doctor.setIs_doctor(Integer.parseInt(item.getString("is_doctor")));
                    }
                    if (item.has("multi_doctor")) {
                        doctor.setMulti_doctor(item.getString("multi_doctor"));
                    }
                    if (item.has("number_visit")) {
                        doctor.setNumber_visits(item.getString("number_visit"));
                    }
                    if (item.has("lat")) {
                        // With org.json, getString on a JSON null returns the text "null", which
                        // is mapped to 0.0 instead of being parsed. For example, "lat": null gives
                        // 0.0, and "lat": "35.7" gives 35.7.
                        if (!item.getString("lat").equals("null")) {
                            doctor.setLat(Double.parseDouble(item.getString("lat")));
                        } else {
                            doctor.setLat(0.0);
                        }
                    }
                    if (item.has("long")) {
                        if (!item.getString("long").equals("null")) {
                            doctor.setLong(Double.parseDouble(item.getString("long")));
                        } else {
                            doctor.setLong(0.0);
                        }
                    }
                    if (item.has("gender")) {
                        doctor.setGender(Integer.parseInt(item.getString("gender")));
                    }
                    if (item.has("user_status_id")) {
                        doctor.setUser_status_id(Integer.parseInt(item.getString("user_status_id")));
                    }
                    if (item.has("type_of_activity")) {
                        doctor.setType_of_activity(Integer.parseInt(item.getString("type_of_activity")));
                    }
                    if (item.has("proficiency_description")) {
                        doctor.setProficiency_description(item.getString("proficiency_description"));
                    }
                    if (item.has("image")) {
                        // The server sends only a file name; a fixed base address is prefixed to
                        // form the full image URL.
                        doctor.setProfile_img("http://clinic-app.example/images/site/" + item.getString("image"));
                    }

                    // put data to bookmarks array
                    MainActivity.bookmarks.add(doctor);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any parse error in any item discards all items parsed so far and leaves an empty
                // list. The finally block then calls initRecyclerView in every case, so a bad
                // response shows the empty layout.
                MainActivity.bookmarks = new ArrayList<>();
            } finally {
                // go to update recyclerView
                initRecyclerView();
            }
        }, error -> new ErrorHandler(this, error));

        // run req
        AppController.getInstance(this).addToRequestQueue(mosiReq);
    }

    // show bookmarked doctors in the recycler view
    private void initRecyclerView() {
        // New Doctor copies are built instead of handing over the shared list, so the adapter's
        // list is separate from MainActivity.bookmarks.
        ArrayList<Doctor> doctorInRVList = new ArrayList<>();
        RecyclerView marked_recycler_view = (RecyclerView) findViewById(R.id.marked_recycler_view);
        LinearLayout goneLayout = (LinearLayout) findViewById(R.id.gone_layout);
        // A null or empty bookmark list takes the else branch and shows only the empty layout.
        if (MainActivity.bookmarks != null && MainActivity.bookmarks.size() != 0) {
            // set data from bookmarks to doctorInRVList
            for (int i = 0; i < MainActivity.bookmarks.size(); i++) {
                Doctor doctor = new Doctor();
                // The copy's id is the bookmark's doctor_id, not the bookmark row id. For example,
                // an item with id "12" and doctor_id 40 becomes a copy with id "40".
                doctor.setId(String.valueOf(MainActivity.bookmarks.get(i).getDoctor_id()));
                doctor.setFirst_name(MainActivity.bookmarks.get(i).getFirst_name());
                doctor.setLast_name(MainActivity.bookmarks.get(i).getLast_name());
                doctor.setProfile_img(MainActivity.bookmarks.get(i).getProfile_img());
                doctor.setAddress(MainActivity.bookmarks.get(i).getAddress());
                doctor.setProficiency(MainActivity.bookmarks.get(i).getProficiency());
                doctor.setEducation(MainActivity.bookmarks.get(i).getEducation());
                doctor.setEducation(MainActivity.bookmarks.get(i).getEducation());
                doctor.setProvince(MainActivity.bookmarks.get(i).getProvince());
                doctor.setCity(MainActivity.bookmarks.get(i).getCity());
                doctor.setIs_doctor(MainActivity.bookmarks.get(i).getIs_doctor());
                doctor.setMulti_doctor(MainActivity.bookmarks.get(i).getMulti_doctor());
                doctor.setDoctor_sys_num(MainActivity.bookmarks.get(i).getDoctor_sys_num());
                doctor.setNumber_visit(MainActivity.bookmarks.get(i).getNumber_visits());
                doctor.setSite_url(MainActivity.bookmarks.get(i).getSite_url());
                doctor.setReserve_tel(MainActivity.bookmarks.get(i).getReserve_tel());
                doctor.setTel(MainActivity.bookmarks.get(i).getTel());
                doctor.setLat(MainActivity.bookmarks.get(i).getLat());
                doctor.setLong(MainActivity.bookmarks.get(i).getLong());
                doctor.setGender(MainActivity.bookmarks.get(i).getGender());
                doctor.setType_of_activity(MainActivity.bookmarks.get(i).getType_of_activity());
                doctor.setUser_status_id(MainActivity.bookmarks.get(i).getUser_status_id());
                doctor.setProficiency_description(MainActivity.bookmarks.get(i).getProficiency_description());
                // add get data to doctorInRVList
                doctorInRVList.add(doctor);
            }
            RecyclerViewAdapterMarked adapterMarked = new RecyclerViewAdapterMarked(doctorInRVList, this);
            // The list is vertical and not focusable, and nested scrolling is turned off.
            marked_recycler_view.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            marked_recycler_view.setFocusable(false);
            marked_recycler_view.setNestedScrollingEnabled(false);
            marked_recycler_view.setAdapter(adapterMarked);
            adapterMarked.notifyDataSetChanged();

            // if bookmarks not empty so show recycler view
            marked_recycler_view.setVisibility(View.VISIBLE);
            goneLayout.setVisibility(View.GONE);
        } else {
            // if data array was empty show the empty layout
            marked_recycler_view.setVisibility(View.GONE);
            goneLayout.setVisibility(View.VISIBLE);
        }
    }

    private void initActionListener() {
        ImageView back = findViewById(R.id.back);
        back.setOnClickListener(view -> onBackPressed());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Called on every resume, including the first one right after onCreate, so the list is
        // fetched again each time the screen returns to the foreground.
        getMarkedDoctors();
    }
}
