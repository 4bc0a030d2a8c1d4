/*
 * Loads startup data from the server while a splash screen shows, then opens the next screen with
 * that data packed into intent extras. The incoming intent's status extra picks one of two paths:
 * status 1 fetches categories and app version for a guest, and any other value reads the stored
 * UserId and fetches categories, the user's profile, bookmarks and app version. Each success
 * callback stores its result in a field and sets its own flag, and checkDownloadEndedOrNot polls
 * those flags on the Handler until the path's set is complete. Polling and request retries share
 * tryNumber, so once polling has run about 20 rounds, failed requests stop retrying and the screen
 * gives way to OfflineModeActivity.
 */
package client.drdr.ir.drdrclient.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import client.drdr.ir.drdrclient.R;
import client.drdr.ir.drdrclient.configs.Configs;
import client.drdr.ir.drdrclient.controllers.AppController;
import client.drdr.ir.drdrclient.controllers.ErrorHandler;
import client.drdr.ir.drdrclient.controllers.MosiReq;
import client.drdr.ir.drdrclient.models.AppVersion;
import client.drdr.ir.drdrclient.models.Categories;
import client.drdr.ir.drdrclient.models.Category;
import client.drdr.ir.drdrclient.models.Client;
import client.drdr.ir.drdrclient.models.Doctor;
import client.drdr.ir.drdrclient.models.SplashData;

import com.android.volley.Request;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashScreenActivity extends AppCompatActivity {

    /**
     * tryNumber counts polling rounds in checkDownloadEndedOrNot. It also limits request retries,
     * which stop once polling reaches 20.
     */
    private int UserId, tryNumber = 0;
    /**
     * Filled by getCats and wrapped in a Categories object for the next screen. onCreate creates
     * it before any request is sent, so the response callback can append to it directly.
     */
    private ArrayList<Category> categories;
    /**
     * Built from the profile response on the stored-user path, or from fixed guest values inside
     * checkDownloadEndedOrNot on the status 1 path; sent on as the client extra.
     */
    public Client client;
    /**
     * Stays null until a bookmarks response parses far enough to create the list; the polling
     * check looks only at flag4, so whatever this holds at that moment is what SplashData carries.
     */
    public ArrayList<Doctor> bookmarks;
    /**
     * Written by whichever version request the current path issues; each response replaces the
     * whole object.
     */
    public AppVersion appVersion;
    /**
     * Becomes true when the profile response has province_id or city_id; if it stays false, the
     * stored-user path routes to SelectCityAndProvinceActivity instead of MainActivity.
     */
    private boolean haveCityAndProvince = false;
    /**
     * Completion markers set by the response callbacks: flag1 for categories, flag2 for app
     * version on the status 1 path, flag3 for the profile, flag4 for bookmarks, and flag5 for app
     * version on the other path. Nothing resets them, so once set they stay set for the life of
     * the activity.
     */
    private boolean flag1 = false,flag2 = false,flag3 = false,flag4 = false,flag5 = false;
    /**
     * Runs the delayed polling rounds; onDestroy clears it so that no pending round starts another
     * activity after this one is gone.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        // Must exist before initial runs, because getCats is sent from there and its callback
        // appends to this list.
        categories = new ArrayList<>();

        initial();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending callback and message, which cancels the next polling
        // round. Requests already queued are not touched here, so their callbacks can still set
        // flags or send retries.
        handler.removeCallbacksAndMessages(null);
    }

// -----------------------------------------------------------------------------------------------------------------------
// ** **************************************************** Initial Views ************************************************ **
// -----------------------------------------------------------------------------------------------------------------------

    private void initial() {
        System.out.println("SplashScreenActivity 1");
        // Goes full screen before any other view work, so the splash covers the status and
        // navigation bars from the start.
        fullScreencall();

        TextView versionText = (TextView) findViewById(R.id.version_text);
        try {
            // Shows a fixed prefix followed by the installed versionName; if the package lookup
            // fails, the text view keeps whatever the layout gave it.
            versionText.setText("\u0646\u0633\u062e\u0640\u0647 " + getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        ImageView image = (ImageView) findViewById(R.id.splash_logo);
        ImageView image_award = (ImageView) findViewById(R.id.award);
        Picasso.get().load(R.drawable.splash_logo).into(image);
        Picasso.get().load(R.drawable.awards).into(image_award);

        // With no active network, no request is sent and no polling starts. OfflineModeActivity
        // opens with exitStatus 2 and FLAG_ACTIVITY_CLEAR_TOP, the same extras every offline exit
        // in this class uses.
        if (!isNetworkConnected()) {
            Intent intent = new Intent(SplashScreenActivity.this, OfflineModeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("exitStatus", 2);
            System.out.println("SplashScreenActivity 15");
            startActivity(intent);
            finish();
        } else {
            // A missing status extra reads as 0 and takes the stored-user path. Status 1 waits
            // only on flag1 and flag2.
            if (getIntent().getIntExtra("status", 0) == 1) {
                System.out.println("SplashScreenActivity 2");
                getCats();
                getAppVersionInfoStatus1();
                checkDownloadEndedOrNot();
            } else {
                System.out.println("SplashScreenActivity 3");
                // A missing preference yields -1, and nothing here checks for it before the id is
                // put into the profile and bookmarks URLs.
                UserId = getSharedPreferences("PREFERENCE", MODE_PRIVATE).getInt("UserId", -1);
                getCats();
                // The requests and the first poll all start together; the order in which responses
                // arrive does not matter, because each callback sets only its own flag.
                getUserDataById(UserId);
                getUserBookmarks(UserId);
                getAppVersionInfo();
                checkDownloadEndedOrNot();
            }
        }
    }

// -----------------------------------------------------------------------------------------------------------------------
// ** ********************************************** Get Categories From Server ******************************************* **
// -----------------------------------------------------------------------------------------------------------------------

    private void getCats() {
        // Fetches the category list from Configs.typeOfActivity and appends each entry to
        // categories. A parse failure partway through leaves the entries read so far in the list
        // but flag1 unset. Nothing resends on a parse failure, so polling then runs out and the
        // offline screen opens.
        MosiReq splashScreenReq = new MosiReq(Request.Method.GET, Configs.typeOfActivity, response -> {
            //-- Get Response
            try {
                // Every response in this class passes through Configs.getResponseClear before JSON
                // parsing; a root without a response member throws and is swallowed by the catch
                // below.
                String res = Configs.getResponseClear(response);
                JSONObject jsonObj = new JSONObject(res);
                JSONArray json_categories = jsonObj.getJSONArray("response");

                for (int i = 0; i < json_categories.length(); i++) {
                    JSONObject json_category = json_categories.getJSONObject(i);
                    Category category = new Category();

                    // id arrives as a JSON string and is parsed to int; a non-numeric value throws
                    // and ends the loop in the catch. An entry missing id or title keeps the
                    // Category defaults for that member.
                    if (json_category.has("id"))
                        category.setId(Integer.parseInt(json_category.getString("id")));
                    if (json_category.has("title"))
                        category.setTitle(json_category.getString("title"));

                    categories.add(category);
                }
                // Set only after the whole array has been read, so flag1 means the list is
                // complete.
                flag1 = true;

            }catch (Exception e) {
                e.printStackTrace();
            }
        },
                error -> {
                    new ErrorHandler(SplashScreenActivity.this,error);
                    // Resends the same request on a network or server error. tryNumber is not
                    // changed here, so retries stop only when polling raises it to 20: after the
                    // failed rounds at tryNumber 0 to 19, which ends about 3500 + 19 × 500 = 13000
                    // ms after the first poll was scheduled.
                    if (tryNumber < 20) getCats();
                });
        // The request goes into AppController's shared queue, and the lambdas above run when it
        // completes.
        AppController.getInstance(getApplicationContext()).addToRequestQueue(splashScreenReq);
    }

// -----------------------------------------------------------------------------------------------------------------------
// ** ****************************************** Get App Version Info From Server ***************************************** **
// -----------------------------------------------------------------------------------------------------------------------

    private void getAppVersionInfo() {
        // Fetches version data from Configs.appVersion with the fixed path and query shown. It is
        // used on the stored-user path and sets flag5; getAppVersionInfoStatus1 sends the same
        // request but sets flag2, so each path's check sees only the request that path issued.
        String url = Configs.appVersion + "/0" + "?app_type=2";
        MosiReq appVersionReq = new MosiReq(Request.Method.GET, url, response -> {
            //-- Get Response
            try {
                String res = Configs.getResponseClear(response);
                JSONObject json = new JSONObject(res);
                JSONObject jsonResponse = json.getJSONObject("response");

                // Every member is read as a string, and a key missing from the response leaves
                // that member unset.
                appVersion = new AppVersion();
                if (jsonResponse.has("app_type_id")) appVersion.setApp_type_id(jsonResponse.getString("app_type_id"));
                if (jsonResponse.has("android_ios")) appVersion.setAndroid_ios(jsonResponse.getString("android_ios"));
                if (jsonResponse.has("version")) appVersion.setVersion(jsonResponse.getString("version"));
                if (jsonResponse.has("force")) appVersion.setForce(jsonResponse.getString("force"));
                if (jsonResponse.has("create_date")) appVersion.setCreate_date(jsonResponse.getString("create_date"));
                if (jsonResponse.has("update_link")) appVersion.setUpdate_link(jsonResponse.getString("update_link"));

                flag5 = true;

            } catch (Exception e) {
                e.printStackTrace();
            }
        },
                error -> {
                    new ErrorHandler(SplashScreenActivity.this,error);
                    // Retries under the same tryNumber limit as every other request here.
                    if (tryNumber < 20) getAppVersionInfo();
                });
        AppController.getInstance(getApplicationContext()).addToRequestQueue(appVersionReq);
    }

    /**
     * Same request and parsing as getAppVersionInfo, used on the status 1 path; only flag2 marks
     * it as done.
     */
    private void getAppVersionInfoStatus1() {
        String url = Configs.appVersion + "/0" + "?app_type=2";
        MosiReq appVersionReq = new MosiReq(Request.Method.GET, url, response -> {
            //-- Get Response
            try {
                String res = Configs.getResponseClear(response);
                JSONObject json = new JSONObject(res);
                JSONObject jsonResponse = json.getJSONObject("response");

                appVersion = new AppVersion();
                if (jsonResponse.has("app_type_id")) appVersion.setApp_type_id(jsonResponse.getString("app_type_id"));
                if (jsonResponse.has("android_ios")) appVersion.setAndroid_ios(jsonResponse.getString("android_ios"));
                if (jsonResponse.has("version")) appVersion.setVersion(jsonResponse.getString("version"));
                if (jsonResponse.has("force")) appVersion.setForce(jsonResponse.getString("force"));
                if (jsonResponse.has("create_date")) appVersion.setCreate_date(jsonResponse.getString("create_date"));
                if (jsonResponse.has("update_link")) appVersion.setUpdate_link(jsonResponse.getString("update_link"));

                flag2 = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        },
                error -> {
                    new ErrorHandler(SplashScreenActivity.this,error);
                    if (tryNumber < 20) getAppVersionInfoStatus1();
                });
        AppController.getInstance(getApplicationContext()).addToRequestQueue(appVersionReq);
    }

// -----------------------------------------------------------------------------------------------------------------------
// ** ****************************************************** Full Screen Mode ********************************************* **
// -----------------------------------------------------------------------------------------------------------------------

    public void fullScreencall() {
        // The window flag hides the status bar at window level; the decor-view flags below also
        // hide the navigation bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Below API 19, the plain fullscreen and hide-navigation flags are used. From API 19 on,
        // IMMERSIVE_STICKY lets a swipe show the bars for a moment, after which they hide again on
        // their own.
        if (Build.VERSION.SDK_INT < 19) { // below api 19
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else { // api 19 or above
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

// -----------------------------------------------------------------------------------------------------------------------
// ** *********************************************** Check Download Ended Or Not ***************************************** **
// -----------------------------------------------------------------------------------------------------------------------

    private void checkDownloadEndedOrNot() {
        // Schedules one check of the current path's flags: 3500 ms after the first call and 500 ms
        // after each later one. A failed check increments tryNumber and calls this method again,
        // so the rounds form a chain of delayed posts. Worked count: rounds run at tryNumber 0 to
        // 21, 22 in all, and a failure at 21 opens OfflineModeActivity about 3500 + 21 × 500 =
        // 14000 ms after the first call.
        System.out.println("SplashScreenActivity 4");

            // The same intent is read each round, so the path chosen in initial holds for every
            // round.
            if (getIntent().getIntExtra("status", 0) == 1) {

                // Within each path, the two branches differ only in the delay and the log text.
                if (tryNumber == 0) {
                    handler.postDelayed(() -> {

                        if (flag1 && flag2) {

                            // UserId becomes 0, and the client is filled with fixed guest values.
                            // Province and city come from EnterActivity.selectedProvince and
                            // selectedCity, which must be non-null when this activity starts with
                            // status 1, or these calls throw inside the posted task.
                            UserId = 0;
                            client = new Client();
                            client.setFirst_name("کاربر");
                            client.setLast_name("\u0645\u0647\u0645\u0640\u0627\u0646");
                            client.setNational_code("0000000000");
                            client.setMobile("12345678910");
                            client.setProvince(EnterActivity.selectedProvince.getTitle());
                            client.setCity(EnterActivity.selectedCity.getTitle());
                            client.setProvince_id(String.valueOf(EnterActivity.selectedProvince.getId()));
                            client.setCity_id(String.valueOf(EnterActivity.selectedCity.getId()));
                            client.setGender("0");

                            Categories cats = new Categories();
                            cats.setCategory(categories);
                            Intent intent;

                            // MainActivity receives the guest client, the version, status 1 and
                            // the categories; this path puts no splashData extra.
                            intent = new Intent(SplashScreenActivity.this, MainActivity.class);
                            intent.putExtra("client", client);
                            intent.putExtra("appVersion", appVersion);
                            intent.putExtra("status", 1);
                            intent.putExtra("cat", cats);

                            System.out.println("SplashScreenActivity 5");

                            // The network is checked again at hand-off, since it may have dropped
                            // while the requests ran; being offline here drops the loaded data and
                            // opens the offline screen.
                            if (!isNetworkConnected()) {
                                Intent internetNotConnectedIntent = new Intent(SplashScreenActivity.this, OfflineModeActivity.class);
                                internetNotConnectedIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                internetNotConnectedIntent.putExtra("exitStatus", 2);
                                System.out.println("SplashScreenActivity 11");
                                startActivity(internetNotConnectedIntent);
                                finish();
                            } else {
                                startActivity(intent);
                                finish();
                            }

                        } else {
                            // tryNumber values 0 through 20 earn another round, so the offline
                            // screen opens only on a failure at 21.
                            if (tryNumber <= 20) {
                                tryNumber++;
                                checkDownloadEndedOrNot();
                            }else {
                                Intent intent = new Intent(SplashScreenActivity.this, OfflineModeActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("exitStatus", 2);
                                System.out.println("SplashScreenActivity 6");
                                startActivity(intent);
                                finish();
                            }
                        }
                    }, 3500);
                } else {

                    handler.postDelayed(() -> {

                        if (flag1 && flag2) {

                            UserId = 0;
                            client = new Client();
                            client.setFirst_name("کاربر");
                            client.setLast_name("\u0645\u0647\u0645\u0640\u0627\u0646");
                            client.setNational_code("0000000000");
                            client.setMobile("12345678910");
                            client.setProvince(EnterActivity.selectedProvince.getTitle());
                            client.setCity(EnterActivity.selectedCity.getTitle());
                            client.setProvince_id(String.valueOf(EnterActivity.selectedProvince.getId()));
                            client.setCity_id(String.valueOf(EnterActivity.selectedCity.getId()));
                            client.setGender("0");

                            Categories cats = new Categories();
                            cats.setCategory(categories);
                            Intent intent;

                            intent = new Intent(SplashScreenActivity.this, MainActivity.class);
                            intent.putExtra("client", client);
                            intent.putExtra("appVersion", appVersion);
                            intent.putExtra("status", 1);
                            intent.putExtra("cat", cats);

                            System.out.println("SplashScreenActivity 7");

                            if (!isNetworkConnected()) {
                                Intent internetNotConnectedIntent = new Intent(SplashScreenActivity.this, OfflineModeActivity.class);
                                internetNotConnectedIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                internetNotConnectedIntent.putExtra("exitStatus", 2);
                                System.out.println("SplashScreenActivity 11");
                                startActivity(internetNotConnectedIntent);
                                finish();
                            } else {
                                startActivity(intent);
                                finish();
                            }

                        } else {
                            if (tryNumber <= 20) {
                                tryNumber++;
                                checkDownloadEndedOrNot();
                            }else {
                                Intent intent = new Intent(SplashScreenActivity.this, OfflineModeActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("exitStatus", 2);
                                System.out.println("SplashScreenActivity 8");
                                startActivity(intent);
                                finish();
                            }
                        }
                    }, 500);
                }


        } else {
            // The stored-user path needs all four results, categories, profile, bookmarks and
            // version, before it can leave.
            if (tryNumber == 0) {

                handler.postDelayed(() -> {

                    // flag4 is also set when bookmark parsing fails, so this check can pass with
                    // bookmarks null or only partly filled.
                    if (flag1 && flag3 && flag4 && flag5) {

                        //End Download

                        if (!haveCityAndProvince) {

                            // With no province or city from the profile, the user is sent to pick
                            // one, carrying the client, the bookmarks inside SplashData, the
                            // version and the categories. This branch starts the next screen
                            // without the second network check.
                            Categories cats = new Categories();
                            cats.setCategory(categories);
                            Intent intent = new Intent(SplashScreenActivity.this, SelectCityAndProvinceActivity.class);
                            SplashData splashData = new SplashData();

                            splashData.setBookmarks(bookmarks);
                            intent.putExtra("client", client);
                            intent.putExtra("splashData", splashData);
                            intent.putExtra("appVersion", appVersion);
                            intent.putExtra("cat", cats);

                            System.out.println("SplashScreenActivity 9");
                            startActivity(intent);
                            finish();

                        } else {
                            Categories cats = new Categories();
                            cats.setCategory(categories);
                            // With a province or city known, the same extras go to MainActivity,
                            // behind the same network check used on the guest path.
                            Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
                            SplashData splashData = new SplashData();

                            splashData.setBookmarks(bookmarks);
                            intent.putExtra("client", client);
                            intent.putExtra("splashData", splashData);
                            intent.putExtra("appVersion", appVersion);
                            intent.putExtra("cat", cats);

                            System.out.println("SplashScreenActivity 10");

                            if (!isNetworkConnected()) {
                                Intent internetNotConnectedIntent = new Intent(SplashScreenActivity.this, OfflineModeActivity.class);
                                internetNotConnectedIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                internetNotConnectedIntent.putExtra("exitStatus", 2);
                                System.out.println("SplashScreenActivity 11");
                                startActivity(internetNotConnectedIntent);
                                finish();
                            } else {
                                startActivity(intent);
                                finish();
                            }

                        }

                    } else {
                        if (tryNumber <= 20) {
                            tryNumber++;
                            checkDownloadEndedOrNot();
                        }else {
                            Intent intent = new Intent(SplashScreenActivity.this, OfflineModeActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("exitStatus", 2);
                            System.out.println("SplashScreenActivity 11");
                            startActivity(intent);
                            finish();
                        }
                    }
                }, 3500);
            } else {

                handler.postDelayed(() -> {

                    if (flag1 && flag3 && flag4 && flag5) {

                        //End Download

                        if (!haveCityAndProvince) {

                            Categories cats = new Categories();
                            cats.setCategory(categories);
                            Intent intent = new Intent(SplashScreenActivity.this, SelectCityAndProvinceActivity.class);
                            SplashData splashData = new SplashData();

                            splashData.setBookmarks(bookmarks);
                            intent.putExtra("client", client);
                            intent.putExtra("splashData", splashData);
                            intent.putExtra("appVersion", appVersion);
                            intent.putExtra("cat", cats);

                            System.out.println("SplashScreenActivity 12");
                            startActivity(intent);
                            finish();

                        } else {
                            Categories cats = new Categories();
                            cats.setCategory(categories);
                            Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
                            SplashData splashData = new SplashData();

                            splashData.setBookmarks(bookmarks);
                            intent.putExtra("client", client);
                            intent.putExtra("splashData", splashData);
                            intent.putExtra("appVersion", appVersion);
                            intent.putExtra("cat", cats);

                            System.out.println("SplashScreenActivity 13");

                            if (!isNetworkConnected()) {
                                Intent internetNotConnectedIntent = new Intent(SplashScreenActivity.this, OfflineModeActivity.class);
                                internetNotConnectedIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                internetNotConnectedIntent.putExtra("exitStatus", 2);
                                System.out.println("SplashScreenActivity 11");
                                startActivity(internetNotConnectedIntent);
                                finish();
                            } else {
                                startActivity(intent);
                                finish();
                            }

                        }

                    } else {
                        if (tryNumber <= 20) {
                            tryNumber++;
                            checkDownloadEndedOrNot();
                        }else {
                            Intent intent = new Intent(SplashScreenActivity.this, OfflineModeActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("exitStatus", 2);
                            System.out.println("SplashScreenActivity 14");
                            startActivity(intent);
                            finish();
                        }
                    }
                }, 500);
            }

        }

    }

// -----------------------------------------------------------------------------------------------------------------------
// ** ********************************************* Get User Bookmarks From Server **************************************** **
// -----------------------------------------------------------------------------------------------------------------------

    private void getUserBookmarks(int user_id) {
        // Fetches the user's marked doctors from Configs.clientDoctorsMark with a user_id query,
        // and builds bookmarks from the response.
        MosiReq userBookmarksReq = new MosiReq(Request.Method.GET, Configs.clientDoctorsMark + "?user_id=" + user_id, response -> {

            //-- Get Response
            try {
                String res = Configs.getResponseClear(response);
                JSONObject jsonObject = new JSONObject(res);
                JSONArray jsonArray = jsonObject.getJSONArray("response");
                // A fresh list is created for each response, so a later delivery replaces the
                // earlier entries instead of adding to them.
                bookmarks = new ArrayList<>();

                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject doctorObj = jsonArray.getJSONObject(i);
                    Doctor doctor = new Doctor();

                    // user_id, doctor_id, is_doctor, gender, user_status_id and type_of_activity
                    // arrive as strings and go through Integer.parseInt; a non-numeric value
                    // throws into the catch, leaving the list as built up to that entry.
                    if (doctorObj.has("id"))
                        doctor.setId(doctorObj.getString("id"));
                    if (doctorObj.has("user_id"))
                        doctor.setUser_id(Integer.parseInt(doctorObj.getString("user_id")));
                    if (doctorObj.has("doctor_id"))
                        doctor.setDoctor_id(Integer.parseInt(doctorObj.getString("doctor_id")));
                    if (doctorObj.has("first_name"))
                        doctor.setFirst_name(doctorObj.getString("first_name"));
                    if (doctorObj.has("last_name"))
                        doctor.setLast_name(doctorObj.getString("last_name"));
                    if (doctorObj.has("proficiency"))
                        doctor.setProficiency(doctorObj.getString("proficiency"));
                    if (doctorObj.has("education"))
                        doctor.setEducation(doctorObj.getString("education"));
                    if (doctorObj.has("address"))
                        doctor.setAddress(doctorObj.getString("address"));
                    if (doctorObj.has("site_url"))
                        doctor.setSite_url(doctorObj.getString("site_url"));
                    if (doctorObj.has("reserve_tel"))
                        doctor.setReserve_tel(doctorObj.getString("reserve_tel"));
                    if (doctorObj.has("tel"))
                        doctor.setTel(doctorObj.getString("tel"));
                    if (doctorObj.has("province"))
                        doctor.setProvince(doctorObj.getString("province"));
                    if (doctorObj.has("city"))
                        doctor.setCity(doctorObj.getString("city"));
                    if (doctorObj.has("doctor_sys_num"))
                        doctor.setDoctor_sys_num(doctorObj.getString("doctor_sys_num"));
                    if (doctorObj.has("is_doctor"))
                        doctor.setIs_doctor(Integer.parseInt(doctorObj.getString("is_doctor")));
                    if (doctorObj.has("multi_doctor"))
                        doctor.setMulti_doctor(doctorObj.getString("multi_doctor"));
                    if (doctorObj.has("number_visit"))
                        doctor.setNumber_visits(doctorObj.getString("number_visit"));
                    // getString returns a JSON null as the text "null", which maps to 0 here; for
                    // example "null" gives 0.0, while "35.7" parses to 35.7. long is handled the
                    // same way below.
                    if (doctorObj.has("lat")) {
                        if (!doctorObj.getString("lat").equals("null"))
                            doctor.setLat(Double.parseDouble(doctorObj.getString("lat")));
                        else
                            doctor.setLat(0);
                    }
                    if (doctorObj.has("long")) {
                        if (!doctorObj.getString("long").equals("null"))
                            doctor.setLong(Double.parseDouble(doctorObj.getString("long")));
                        else
                            doctor.setLong(0);
                    }
                    if (doctorObj.has("gender"))
                        doctor.setGender(Integer.parseInt(doctorObj.getString("gender")));
                    if (doctorObj.has("user_status_id"))
                        doctor.setUser_status_id(Integer.parseInt(doctorObj.getString("user_status_id")));
                    if (doctorObj.has("type_of_activity"))
                        doctor.setType_of_activity(Integer.parseInt(doctorObj.getString("type_of_activity")));
                    if (doctorObj.has("proficiency_description"))
                        doctor.setProficiency_description(doctorObj.getString("proficiency_description"));
                    // The image name is appended to a fixed base URL; the text "null" leaves
                    // profile_img unset.
                    if (doctorObj.has("image")) {
                        if (!doctorObj.getString("image").equals("null"))
                            doctor.setProfile_img("http://clinic.example/images/site/" + doctorObj.getString("image"));
                    }
                    bookmarks.add(doctor);
                }
                // Set after the loop and also in the catch, so a malformed response still counts
                // as done for the polling check.
                flag4 = true;
            }catch (Exception e) {
                flag4 = true;
                e.printStackTrace();
            }

        }, error -> {
            new ErrorHandler(SplashScreenActivity.this,error);
            // Retries with the same user_id while tryNumber is below 20.
            if (tryNumber < 20) getUserBookmarks(user_id);
        });
        AppController.getInstance(getApplicationContext()).addToRequestQueue(userBookmarksReq);
    }

// -----------------------------------------------------------------------------------------------------------------------
// ** ****************************************** Get User Data By Id From Server ****************************************** **
// -----------------------------------------------------------------------------------------------------------------------

    private void getUserDataById(int user_id) {

        // Fetches the profile from Configs.clientInfo, with the id as a path segment, and builds
        // client from it.
        MosiReq userDataStatusReq = new MosiReq(Request.Method.GET, Configs.clientInfo + "/" + user_id, response -> {

            //-- Get Response
            try {
                String res = Configs.getResponseClear(response);
                JSONObject jsonObject = new JSONObject(res);
                JSONObject responseObj = jsonObject.getJSONObject("response");

                // A new Client replaces any earlier one, and fields absent from the response stay
                // unset.
                client = new Client();

                if (responseObj.has("first_name"))
                    client.setFirst_name(responseObj.getString("first_name"));
                if (responseObj.has("last_name"))
                    client.setLast_name(responseObj.getString("last_name"));
                if (responseObj.has("national_code"))
                    client.setNational_code(responseObj.getString("national_code"));
                if (responseObj.has("mobile"))
                    client.setMobile(responseObj.getString("mobile"));
                // Either province_id or city_id alone is enough to set haveCityAndProvince.
                if (responseObj.has("province_id")) {
                    client.setProvince_id(responseObj.getString("province_id"));
                    haveCityAndProvince = true;
                }else {
                    // Without province_id, a fixed id and name fill the province, and the city
                    // gets the same treatment below. A province or city name in the response is
                    // read after these branches and overrides the default name but not the default
                    // id; for example, a response with province but no province_id ends with id 7
                    // and the response's name.
                    client.setProvince_id("7");
                    client.setProvince("تهران");
                }
                if (responseObj.has("city_id")) {
                    client.setCity_id(responseObj.getString("city_id"));
                    haveCityAndProvince = true;
                }else {
                    client.setCity_id("117");
                    client.setCity("تهران");
                }
                if (responseObj.has("city"))
                    client.setCity(responseObj.getString("city"));
                if (responseObj.has("province"))
                    client.setProvince(responseObj.getString("province"));

                // Set only when parsing finishes. Any exception leaves flag3 false, and since
                // nothing resends on a parse failure, polling then runs out to the offline screen.
                flag3 = true;
            }catch (Exception e) {
                e.printStackTrace();
            }

        }, error -> {
            new ErrorHandler(SplashScreenActivity.this,error);
            // The retry reads the UserId field, which initial set to the same value that was
            // passed in as user_id.
            if (tryNumber < 20) getUserDataById(UserId);
        });
        // This request is queued with the activity as context, while the other requests here pass
        // the application context.
        AppController.getInstance(SplashScreenActivity.this).addToRequestQueue(userDataStatusReq);
    }

// -----------------------------------------------------------------------------------------------------------------------
// ** ************************************************** Is Network Connected ********************************************* **
// -----------------------------------------------------------------------------------------------------------------------

    private boolean isNetworkConnected() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // True for an active network that is connected, not a test that the server is reachable. A
        // missing ConnectivityManager counts as offline.
        return cm != null && cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }
}
