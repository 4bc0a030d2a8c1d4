/*
 * Lets the user pick a province and a city from lists fetched from the server, then opens the main
 * screen with the client data. onCreate sends both list requests when the network is up, and
 * checkLoadData resends them every 5 s, up to ten times, until both have parsed. The location and
 * enter buttons open a SelectItemDialog on the province list once both lists are non-empty. The
 * choice is read back from the static selectedProvince and selectedCity. With status extra 1 a
 * guest client is built; otherwise the passed client is updated and a PUT with the chosen ids is
 * sent.
 */
package client.drdr.ir.drdrclient.ui.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import client.drdr.ir.drdrclient.R;
import client.drdr.ir.drdrclient.configs.Configs;
import client.drdr.ir.drdrclient.controllers.AppController;
import client.drdr.ir.drdrclient.controllers.ErrorHandler;
import client.drdr.ir.drdrclient.controllers.MosiReq;
import client.drdr.ir.drdrclient.models.AppVersion;
import client.drdr.ir.drdrclient.models.Categories;
import client.drdr.ir.drdrclient.models.Client;
import client.drdr.ir.drdrclient.models.Doctor;
import client.drdr.ir.drdrclient.models.SelectItem;
import client.drdr.ir.drdrclient.models.SplashData;
import client.drdr.ir.drdrclient.ui.alertDialogs.SelectItemDialog;
import client.drdr.ir.drdrclient.utils.view.StateButton;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectCityAndProvinceActivity extends AppCompatActivity {

    //Models
    public static SelectItem selectedProvince, selectedCity;
    /**
     * Static lists, replaced with new empty lists in each onCreate and filled in place by the
     * response handlers.
     */
    public static ArrayList<SelectItem> city, province;
    public ArrayList<Doctor> bookmarks;
    public AppVersion appVersion;
    public Client client;
    public Categories cats;
    public int UserId;
    public TextView location;
    /**
     * Counts list loads that parsed completely. From 2 on, both province and city are ready (a
     * late answer from an earlier round counts too).
     */
    private int readyToShow = 0;
    /**
     * Caps reloads at 10, so waiting for the lists ends after about 50 s.
     */
    private int tryNumber=0;
    /**
     * Created on the main thread with the activity; onDestroy clears its queue so no reload runs
     * after the activity is gone.
     */
    private final Handler handler = new Handler();

    //Dialog
    private SelectItemDialog selectItemDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_city_and_province);

        //Initialize Variables
        province = new ArrayList<>();
        city = new ArrayList<>();



        // Without a connection nothing is requested and no reload is scheduled, so the lists stay
        // empty and both buttons only show the toast.
        if (Configs.netIsConnect(this, 1)) {
            //Call Web Service For Get Province
            getProvince(province);

            //Call Web Service For Get City
            getCity(city);

            checkLoadData();
        }

        //Location Select
        location = findViewById(R.id.location);
        location.setOnClickListener(v -> {
            // Both lists must be non-empty. An earlier city is cleared before a new province is
            // picked, so enter needs a fresh city choice.
            if (province.size() != 0 && city.size() != 0) {
                if (selectedCity != null)
                    selectedCity = null;
                selectItemDialog = new SelectItemDialog(11, SelectCityAndProvinceActivity.this, province, "انتخاب استان");
                selectItemDialog.show();

            } else {
                Configs.showToast("لیست استان ها و شهر ها\n در حال بارگزاری است لطفا صبر کنید", SelectCityAndProvinceActivity.this);
            }
        });

        //Done Button
        StateButton enterButton = findViewById(R.id.enter_button);
        enterButton.setOnClickListener(v -> {

            // Without both choices, enter acts like the location button and opens the province
            // dialog.
            if (selectedCity != null && selectedProvince != null) {
                // Status 1 builds a new client from fixed values plus the chosen province and
                // city, with UserId 0.
                if (getIntent().getIntExtra("status", 0) == 1) {
                    UserId = 0;
                    appVersion = (AppVersion) getIntent().getSerializableExtra("appVersion");
                    cats = (Categories) getIntent().getSerializableExtra("cat");

                    //Configs New Data for Client
                    client = new Client();
                    client.setFirst_name("کاربر");
                    client.setLast_name("مهمـان");
                    client.setNational_code("0000000000");//Defualt National Code
                    client.setMobile("12345678910");//Defualt Phone Number
                    client.setProvince(selectedProvince.getTitle());
                    client.setCity(selectedCity.getTitle());
                    client.setProvince_id(String.valueOf(selectedProvince.getId()));
                    client.setCity_id(String.valueOf(selectedCity.getId()));
                    client.setGender("0");

                    //Create Intent For Main Activity
                    Intent intent = new Intent(SelectCityAndProvinceActivity.this, MainActivity.class);
                    intent.putExtra("client", client);
                    intent.putExtra("appVersion", appVersion);
                    intent.putExtra("status", 1);
                    intent.putExtra("cat", cats);
                    startActivity(intent);
                    finish();

                } else {
                    appVersion = (AppVersion) getIntent().getSerializableExtra("appVersion");
                    cats = (Categories) getIntent().getSerializableExtra("cat");

                    //Get New Splash Data For Main Activity
                    SplashData sp = (SplashData) getIntent().getSerializableExtra("splashData");

                    //Get Data For Main Activity
                    client = (Client) getIntent().getSerializableExtra("client");
                    client.setProvince(selectedProvince.getTitle());
                    client.setCity(selectedCity.getTitle());
                    client.setProvince_id(String.valueOf(selectedProvince.getId()));
                    client.setCity_id(String.valueOf(selectedCity.getId()));

                    // The update request is only queued; MainActivity starts without waiting for
                    // its answer.
                    updateUserInfo();


                    //Create Intent For Main Activity
                    Intent intent = new Intent(SelectCityAndProvinceActivity.this, MainActivity.class);
                    intent.putExtra("client", client);
                    intent.putExtra("splashData", sp);
                    intent.putExtra("appVersion", appVersion);
                    intent.putExtra("cat", cats);
                    startActivity(intent);
                    finish();
                }
            } else {

                if (province.size() != 0 && city.size() != 0) {
                    if (selectedCity != null)
                        selectedCity = null;
                    selectItemDialog = new SelectItemDialog(11, SelectCityAndProvinceActivity.this, province, "انتخاب استان");
                    selectItemDialog.show();

                } else {
                    Configs.showToast("لیست استان ها و شهر ها\n در حال بارگزاری است لطفا صبر کنید", SelectCityAndProvinceActivity.this);
                }
            }
        });

    }

    private void checkLoadData() {
        // Example: after the first call tryNumber is 1 and a check runs 5 s later. If both lists
        // parsed, readyToShow is 2 and it returns. If only one did, the counter and lists are
        // reset, both requests are resent, and the next check is scheduled (tryNumber 2), up to
        // 10.
        if (readyToShow < 2)
            if(tryNumber<10){
                tryNumber++;
                handler.postDelayed(() -> {
                    //Both lists already loaded, nothing to retry
                    if (readyToShow >= 2)
                        return;
                    // The counter and lists are reset together. Each answer, of this round or a
                    // late one of an earlier round, replaces the list rather than appending to it.
                    readyToShow = 0;
                    province.clear();
                    city.clear();
                    getProvince(province);
                    getCity(city);
                    checkLoadData();
                }, 5000);
            }
    }

    //Get City
    private void getCity(final ArrayList<SelectItem> list) {
        // Fills the given list in place with each item's id, title and province_id. readyToShow
        // goes up only after every item parses; an exception leaves the list partly filled and the
        // counter unchanged.
        MosiReq cityReq = new MosiReq(Request.Method.GET, Configs.city, response -> {
            try {

                //Clear Response
                response = Configs.getResponseClear(response);

                JSONObject obj = new JSONObject(response);
                JSONArray arr = obj.getJSONArray("response");
                list.clear();
                for (int j = 0; j < arr.length(); j++) {
                    JSONObject post = arr.getJSONObject(j);
                    SelectItem item = new SelectItem();
                    // A missing field keeps the SelectItem default; a non-numeric id throws, is
                    // caught, and stops the parse.
                    if (post.has("id"))
                        item.setId(Integer.parseInt(post.getString("id")));

                    if (post.has("title"))
                        item.setTitle(post.getString("title"));

                    if (post.has("province_id"))
                        item.setProvinceId(Integer.parseInt(post.getString("province_id")));
                    list.add(item);
                }
                readyToShow++;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }, error -> {
            // A failed request is passed to ErrorHandler and does not count toward readyToShow, so
            // the reload loop is what recovers.
            new ErrorHandler(SelectCityAndProvinceActivity.this, error);
        });

        // Adding request to request queue
        AppController.getInstance(getApplicationContext()).addToRequestQueue(cityReq);
    }

    //Get Province
    private void getProvince(final ArrayList<SelectItem> list) {
        // Same parsing as getCity, run on the province endpoint.
        MosiReq provReq = new MosiReq(Request.Method.GET, Configs.province, response -> {
            try {

                //Clear Response
                response = Configs.getResponseClear(response);

                JSONObject obj = new JSONObject(response);
                JSONArray arr = obj.getJSONArray("response");
                list.clear();
                for (int j = 0; j < arr.length(); j++) {
                    JSONObject post = arr.getJSONObject(j);
                    SelectItem item = new SelectItem();
                    if (post.has("id"))
                        item.setId(Integer.parseInt(post.getString("id")));

                    if (post.has("title"))
                        item.setTitle(post.getString("title"));

                    if (post.has("province_id"))
                        item.setProvinceId(Integer.parseInt(post.getString("province_id")));

                    list.add(item);
                }
                readyToShow++;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }, error -> {
            new ErrorHandler(SelectCityAndProvinceActivity.this, error);
        });

        // Adding request to request queue
        AppController.getInstance(getApplicationContext()).addToRequestQueue(provReq);
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending reload so none runs on a destroyed activity.
        handler.removeCallbacksAndMessages(null);
    }

    private void updateUserInfo() {

        //Get Data From Context Of App
        SharedPreferences preferences = getSharedPreferences("PREFERENCE", MODE_PRIVATE);
        // Falls back to -1 when no id was stored, so the URL then ends in /-1.
        UserId = preferences.getInt("UserId", -1);

        // The answer is cleaned but not used further; errors go to ErrorHandler.
        MosiReq updateUserInfoReq = new MosiReq(Request.Method.PUT, Configs.saveClientInfo + "/" + UserId, response -> {
            //Clear Response
            response = Configs.getResponseClear(response);
        }, error -> new ErrorHandler(SelectCityAndProvinceActivity.this, error)) {
            // Built when the request is sent, from the static choices at that moment; a null
            // choice is left out. The JSON text goes through Configs.EN, and getBytes uses the
            // platform default charset, which is UTF-8 on Android.
            @Override
            public byte[] getBody() {
                Map<String, String> params = new HashMap<>();
                if (selectedProvince != null)
                    params.put("province_id", String.valueOf(selectedProvince.getId()));
                if (selectedCity != null)
                    params.put("city_id", String.valueOf(selectedCity.getId()));
                return Configs.EN((new JSONObject(params).toString())).getBytes();
            }
        };
        AppController.getInstance(getApplicationContext()).addToRequestQueue(updateUserInfoReq);
    }
}
