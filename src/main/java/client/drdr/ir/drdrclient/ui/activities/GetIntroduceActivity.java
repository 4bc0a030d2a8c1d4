/*
 * Screen that, once created, uses a GET request to fetch the doctors introduced by the stored
 * user, and turns each JSON object in the response array into a Doctor. The user id from
 * AppPreferencesHelper is appended as the user_id query parameter. Each field is copied only when
 * its key is present, so an absent key leaves the Doctor default; numeric fields arrive as strings
 * and are parsed. The result is kept in introducedDoctors, and nothing in this class draws it.
 */
package client.drdr.ir.drdrclient.ui.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import client.drdr.ir.drdrclient.R;
import client.drdr.ir.drdrclient.configs.Configs;
import client.drdr.ir.drdrclient.controllers.AppController;
import client.drdr.ir.drdrclient.controllers.AppPreferencesHelper;
import client.drdr.ir.drdrclient.controllers.ErrorHandler;
import client.drdr.ir.drdrclient.controllers.MosiReq;
import client.drdr.ir.drdrclient.models.Doctor;

import com.android.volley.Request;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the doctors the stored user introduced into introducedDoctors.
 */
public class GetIntroduceActivity extends AppCompatActivity {

    /**
     * Null until the first response arrives; each response then assigns a fresh list.
     */
    public ArrayList<Doctor> introducedDoctors;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_introduce);
        getIntroduceDoctors();
    }

    private void getIntroduceDoctors() {

        // The query is built by plain concatenation; the id is an int, so it needs no encoding.
        MosiReq myReq = new MosiReq(Request.Method.GET,  Configs.getIntroduce + "?user_id=" + AppPreferencesHelper.getInstance(GetIntroduceActivity.this).getUserId(), (response) -> {
            try {

                System.out.println("Configs.getIntroduce " + response);
            // The cleaned text is what gets parsed as JSON; the raw and cleaned forms are both
            // printed to standard output.
            String responseClean = Configs.getResponseClear(response);

            System.out.println("Configs.getIntroduce " + responseClean);
            JSONObject jsonObject = new JSONObject(responseClean);
            // A missing "response" array throws JSONException, and the catch turns that into an
            // empty list.
            JSONArray jsonArray = jsonObject.getJSONArray("response");
            // The list is replaced before parsing starts. Any parse exception resets it to an
            // empty list, so a partial list is never left behind.
            introducedDoctors = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                Doctor doctor = new Doctor();

                if (jsonObject1.has("id")) {
                    // id stays a string, while user_id and doctor_id are parsed to int. A
                    // non-numeric value throws and empties the whole list.
                    doctor.setId(jsonObject1.getString("id"));
                }
                if (jsonObject1.has("user_id")) {
                    doctor.setUser_id(Integer.parseInt(jsonObject1.getString("user_id")));
                }
                if (jsonObject1.has("doctor_id")) {
                    doctor.setDoctor_id(Integer.parseInt(jsonObject1.getString("doctor_id")));
                }
                if (jsonObject1.has("first_name")) {
                    doctor.setFirst_name(jsonObject1.getString("first_name"));
                }

                if (jsonObject1.has("last_name")) {
                    doctor.setLast_name(jsonObject1.getString("last_name"));
                }
                if (jsonObject1.has("proficiency")) {
                    doctor.setProficiency(jsonObject1.getString("proficiency"));
                }
                if (jsonObject1.has("education")) {
                    doctor.setEducation(jsonObject1.getString("education"));
                }
                if (jsonObject1.has("address")) {
                    doctor.setAddress(jsonObject1.getString("address"));
                }
                if (jsonObject1.has("site_url")) {
                    doctor.setSite_url(jsonObject1.getString("site_url"));
                }
                if (jsonObject1.has("reserve_tel")) {
                    doctor.setReserve_tel(jsonObject1.getString("reserve_tel"));
                }
                if (jsonObject1.has("tel")) {
                    doctor.setTel(jsonObject1.getString("tel"));
                }
                if (jsonObject1.has("province")) {
                    doctor.setProvince(jsonObject1.getString("province"));
                }
                if (jsonObject1.has("city")) {
                    doctor.setCity(jsonObject1.getString("city"));
                }

                if (jsonObject1.has("doctor_sys_num")) {
                    doctor.setDoctor_sys_num(jsonObject1.getString("doctor_sys_num"));
                }
                if (jsonObject1.has("is_doctor")) {
                    doctor.setIs_doctor(Integer.parseInt(jsonObject1.getString("is_doctor")));
                }
                if (jsonObject1.has("multi_doctor")) {
                    doctor.setMulti_doctor(jsonObject1.getString("multi_doctor"));
                }

                if (jsonObject1.has("number_visit")) {
                    // The JSON key is number_visit, stored through setNumber_visits.
                    doctor.setNumber_visits(jsonObject1.getString("number_visit"));
                }

                // Android's getString returns the text "null" for a JSON null, and that maps to 0;
                // any other text must parse as a double. For example, "35.7" gives 35.7 and null
                // gives 0.
                if (jsonObject1.has("lat")) {
                    if (!jsonObject1.getString("lat").equals("null")) {
                        doctor.setLat(Double.parseDouble(jsonObject1.getString("lat")));
                    } else {
                        doctor.setLat(0);
                    }

                }
                // Longitude follows the same rule under the key long.
                if (jsonObject1.has("long")) {
                    if (!jsonObject1.getString("long").equals("null")) {
                        doctor.setLong(Double.parseDouble(jsonObject1.getString("long")));
                    } else {
                        doctor.setLong(0);
                    }

                }

                if (jsonObject1.has("gender")) {
                    // gender, user_status_id and type_of_activity are parsed to int in the same
                    // way, with the same all-or-nothing effect on failure.
                    doctor.setGender(Integer.parseInt(jsonObject1.getString("gender")));
                }
                if (jsonObject1.has("user_status_id")) {
                    doctor.setUser_status_id(Integer.parseInt(jsonObject1.getString("user_status_id")));
                }
                if (jsonObject1.has("type_of_activity")) {
                    doctor.setType_of_activity(Integer.parseInt(jsonObject1.getString("type_of_activity")));
                }

                if (jsonObject1.has("proficiency_description")) {
                    doctor.setProficiency_description(jsonObject1.getString("proficiency_description"));
                }

                if (jsonObject1.has("image")) {
                    // The image value is appended to a fixed base URL to form the profile image
                    // address.
                    doctor.setProfile_img("http://clinic.example/images/site/" + jsonObject1.getString("image"));
                }
                introducedDoctors.add(doctor);

            }
        } catch (Exception e) {
            e.printStackTrace();
            introducedDoctors = new ArrayList<>();
        }
        }, (error) -> {
            // On a request error the list keeps its previous contents.
            new ErrorHandler(GetIntroduceActivity.this, error);
        });
        // Queued through the AppController singleton; only the response callback above fills the
        // list.
        AppController.getInstance(this).addToRequestQueue(myReq);
    }
}
