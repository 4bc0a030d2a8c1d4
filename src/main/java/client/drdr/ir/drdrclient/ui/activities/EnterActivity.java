/*
 * Entry screen shown before sign-in. It finishes at once when Configs.netIsConnect reports no
 * connection, and it sends a user whose stored id is neither -1 nor 0 to SplashScreenActivity.
 * Otherwise it loads the province and city lists from the server and wires the enter and guest
 * buttons. Each list request adds one to readyToShow when its response parses, and checkLoadData
 * polls on a Handler, requesting both lists again every 5 seconds until that counter reaches 2 or
 * ten rounds have been scheduled. The lists, the chosen province and city and the device id are
 * static, so they outlive any one instance of this activity.
 */
package client.drdr.ir.drdrclient.ui.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import client.drdr.ir.drdrclient.R;
import client.drdr.ir.drdrclient.configs.Configs;
import client.drdr.ir.drdrclient.controllers.AppController;
import client.drdr.ir.drdrclient.controllers.AppPreferencesHelper;
import client.drdr.ir.drdrclient.controllers.ErrorHandler;
import client.drdr.ir.drdrclient.controllers.MosiReq;
import client.drdr.ir.drdrclient.models.Client;
import client.drdr.ir.drdrclient.models.SelectItem;
import client.drdr.ir.drdrclient.ui.alertDialogs.PermissionsDialog;
import client.drdr.ir.drdrclient.ui.alertDialogs.SelectItemDialog;
import client.drdr.ir.drdrclient.utils.view.StateButton;

import com.android.volley.Request;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class EnterActivity extends AppCompatActivity {

    /**
     * Stored user id; onCreate treats -1 and 0 as no logged-in user.
     */
    public  int UserId;
    private SelectItemDialog selectItemDialog;
    /**
     * Chosen province and city. The guest button moves on only when both are non-null, and it
     * clears the city before asking for a province again.
     */
    public static SelectItem selectedProvince, selectedCity;
    /**
     * Filled by getProvince and getCity. Each parsed response assigns a new ArrayList, so the
     * lists stay null until their first response is parsed.
     */
    public static ArrayList<SelectItem> province, city;
    public   Client client;
    /**
     * Device id read from TelephonyManager; it is left unchanged whenever no read takes place.
     */
    public static String deviceid;
    private StateButton guest_button;

    /**
     * Counts the list responses parsed in the current round, so 2 means both lists are loaded.
     * checkLoadData sets it back to 0 before each retry.
     */
    private int readyToShow = 0;
    /**
     * Retry rounds scheduled so far; checkLoadData stops scheduling at 10.
     */
    private int tryNumber = 0;
    /**
     * Runs the retry rounds on the looper of the thread that constructs the activity; onDestroy
     * empties its queue.
     */
    private final Handler handler = new Handler();

    @Override
    @SuppressLint("HardwareIds")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter);



        // With no connection the activity finishes before any request is sent or any listener is
        // set.
        if (!Configs.netIsConnect(EnterActivity.this, 2)) {
            finish();
        } else {

            // a user who is already logged in skips the enter screen
            UserId = AppPreferencesHelper.getInstance(this).getUserId();
            if (UserId != -1 && UserId != 0) {

                // The stored id goes to SplashScreenActivity as the "id" extra, and finish keeps
                // back navigation from returning here.
                Intent intent = new Intent(EnterActivity.this, SplashScreenActivity.class);
                intent.putExtra("id", UserId);
                startActivity(intent);

                finish();
            } else {
                // Connectivity is checked again before the first requests; checkLoadData then
                // schedules retries in case either list does not parse.
                if (Configs.netIsConnect(EnterActivity.this, 2)) {
                    getProvince();
                    getCity();
                    checkLoadData();
                } else {
                    finish();
                }
                // Runtime permissions exist only from Android 6 (M). Below that this block is
                // skipped and only the try block further down reads the device id.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    // All six permissions must be granted before the id is read here; if any one
                    // is missing, PermissionsDialog is shown instead.
                    if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                            && checkSelfPermission(Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED
                            && checkSelfPermission(Manifest.permission.WAKE_LOCK) == PackageManager.PERMISSION_GRANTED
                            && checkSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED
                            && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                            && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        // All needed permissions are granted, so the device id can be read, up to
                        // Android 9: Android 10 and later give it to no ordinary app.
                        TelephonyManager telephonyManager = ((TelephonyManager) EnterActivity.this.getSystemService(EnterActivity.this.TELEPHONY_SERVICE));
                        if (telephonyManager != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                            deviceid = telephonyManager.getDeviceId();
                        }
                    } else {
                        // Explain to the user why this permission is needed
                        PermissionsDialog permissionsDialog = new PermissionsDialog(EnterActivity.this);
                        permissionsDialog.show();
                    }
                }


                // Buttons and the logo are wired only on this path, after the list requests have
                // started.
                initialActionListener();


                // Reads the device id again, with no SDK check; any exception from the call is
                // printed and ignored, and deviceid keeps its previous value.
                try {
                    TelephonyManager telephonyManager = ((TelephonyManager) EnterActivity.this.getSystemService(EnterActivity.this.TELEPHONY_SERVICE));
                    if (telephonyManager != null) {
                        deviceid = telephonyManager.getDeviceId();
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }

        }
    }


    /**
     * Binds the enter and guest buttons, loads the logo through Picasso and switches the window to
     * full screen.
     */
    private void initialActionListener() {
        StateButton enter = (StateButton) findViewById(R.id.enter_button);
        guest_button = (StateButton) findViewById(R.id.guest_button);
        ImageView splash_logo = (ImageView) findViewById(R.id.splash_logo);

        Picasso.get().load(R.drawable.splash_logo).into(splash_logo);

        fullScreencall();
        // Opens SignInAndSignUpActivity with EnterMode 1 and closes this screen.
        enter.setOnClickListener(v -> {
            Intent intent = new Intent(this, SignInAndSignUpActivity.class);
            intent.putExtra("EnterMode", 1);
            startActivity(intent);
            finish();
        });
        // Guest flow: it waits until both lists are loaded, then either continues or asks for a
        // province first.
        guest_button.setOnClickListener(v -> {
            try {
                // The lists stay null until their first response is parsed.
                if (province == null || city == null || province.size() == 0 || city.size() == 0) {
                    Configs.showToast("لطفا کمی صبر کنید...", this);
                    return;
                }
                // With both selections made, the guest goes on to SplashScreenActivity with status
                // 1. Otherwise any chosen city is cleared and the province list opens in
                // SelectItemDialog; 13 is passed as it stands.
                if (selectedCity != null && selectedProvince != null) {
                    Intent intent = new Intent(EnterActivity.this, SplashScreenActivity.class);
                    intent.putExtra("status", 1);
                    startActivity(intent);
                    finish();
                } else {

                    if (selectedCity != null) {
                        selectedCity = null;
                    }
                    selectItemDialog = new SelectItemDialog(13, EnterActivity.this, province, "انتخاب استان");
                    selectItemDialog.show();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * FLAG_FULLSCREEN hides the status bar for this window only.
     */
    public void fullScreencall() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending retry rounds, so the posted lambda never runs after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @SuppressLint("HardwareIds")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Whatever the requestCode, it reads the device id again. On M and later it checks
        // READ_PHONE_STATE itself instead of reading grantResults, and it skips Android 10 and
        // later.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);


        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager telephonyManager = ((TelephonyManager) EnterActivity.this.getSystemService(EnterActivity.this.TELEPHONY_SERVICE));
                if (telephonyManager != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    deviceid = telephonyManager.getDeviceId();
                }

            }
        } else {
            // Before M, permissions are granted at install, so the id is read directly.
            TelephonyManager telephonyManager = ((TelephonyManager) EnterActivity.this.getSystemService(EnterActivity.this.TELEPHONY_SERVICE));
            if (telephonyManager != null) {
                deviceid = telephonyManager.getDeviceId();
            }

        }

    }

    /**
     * Each round reloads both lists 5 seconds later, for at most 10 rounds (about 50 s), unless
     * both lists parsed by then. Each round sets readyToShow back to 0 before it requests again.
     */
    private void checkLoadData() {
        // Stops once both lists are in or ten rounds have been scheduled. For example, tryNumber 9
        // schedules the tenth round and tryNumber 10 returns.
        if (readyToShow == 2 || tryNumber >= 10) {
            return;
        }
        tryNumber++;
        handler.postDelayed(() -> {
            // Checked again when the round runs, because both responses may have arrived during
            // the 5 second wait.
            if (readyToShow == 2)
                return;
            readyToShow = 0;
            getProvince();
            getCity();
            checkLoadData();
        }, 5 * 1000);

    }

    private void getCity() {
        // Requests the city list. On success it builds SelectItems from id, title and province_id,
        // each read as a string and the numbers parsed to int, then adds one to readyToShow.
        MosiReq mosiReq = new MosiReq(Request.Method.GET, Configs.city, (response) -> {
            try {

                JSONObject jsonObject = new JSONObject(Configs.getResponseClear(response));
                JSONArray jsonArray = jsonObject.getJSONArray("response");
                // The new list is assigned before items are added, so a parse failure midway
                // leaves a partial list and no readyToShow increment.
                city = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    SelectItem selectItem = new SelectItem();
                    if (jsonObject1.has("id")) {
                        // Integer.parseInt throws on a non-numeric id; the catch below then skips
                        // the increment, so the next round requests again.
                        selectItem.setId(Integer.parseInt(jsonObject1.getString("id")));
                    }
                    if (jsonObject1.has("title")) {
                        selectItem.setTitle(jsonObject1.getString("title"));
                    }
                    if (jsonObject1.has("province_id")) {
                        selectItem.setProvinceId(Integer.parseInt(jsonObject1.getString("province_id")));
                    }
                    city.add(selectItem);
                }
                readyToShow++;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }, (error) -> {
            // Errors go to ErrorHandler and leave readyToShow as it was, so the retry round
            // requests again.
            new ErrorHandler(EnterActivity.this, error);

        });

        // Queued through the AppController singleton with the activity as context; getProvince
        // passes the application context instead.
        AppController.getInstance(this).addToRequestQueue(mosiReq);
    }

    private void getProvince() {
        // Same parsing as getCity, for the province list; province_id is copied too whenever the
        // server sends it.
        MosiReq mosiReq = new MosiReq(Request.Method.GET, Configs.province, (response) -> {
            try {

                JSONObject jsonObject = new JSONObject(Configs.getResponseClear(response));
                JSONArray jsonArray = jsonObject.getJSONArray("response");
                province = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    SelectItem selectItem = new SelectItem();
                    if (jsonObject1.has("id")) {
                        selectItem.setId(Integer.parseInt(jsonObject1.getString("id")));
                    }
                    if (jsonObject1.has("title")) {
                        selectItem.setTitle(jsonObject1.getString("title"));
                    }
                    if (jsonObject1.has("province_id")) {
                        selectItem.setProvinceId(Integer.parseInt(jsonObject1.getString("province_id")));
                    }
                    province.add(selectItem);
                }
                // Either list may finish first; checkLoadData only looks at the sum.
                readyToShow++;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, (error) -> {
            new ErrorHandler(EnterActivity.this, error);

        });

        AppController.getInstance(getApplicationContext()).addToRequestQueue(mosiReq);
    }

    /**
     * Returns null until initialActionListener has run.
     */
    public StateButton getGuest_button() {
        return guest_button;
    }
}
