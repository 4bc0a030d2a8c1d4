/*
 * Runs a sign-in, sign-up and password-reset flow keyed by a national code, switching between the
 * step1 to step7 layouts and keeping the visible screen in the int step that the next button's
 * switch reads. Each screen's submit checks its inputs locally, then sends a Volley request
 * through AppController, and only that request's response handler moves to the next layout and
 * sets step. On success the server user id is stored under UserId in the PREFERENCE shared
 * preferences, MainActivity.client and a MainActivity flag are set, and the activity leaves
 * according to the EnterMode intent extra. Province and city lists load at start into static lists
 * that the location picker reads.
 */
package client.drdr.ir.drdrclient.ui.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import client.drdr.ir.drdrclient.R;
import client.drdr.ir.drdrclient.configs.Configs;
import client.drdr.ir.drdrclient.controllers.AppController;
import client.drdr.ir.drdrclient.controllers.AppPreferencesHelper;
import client.drdr.ir.drdrclient.controllers.ErrorHandler;
import client.drdr.ir.drdrclient.controllers.MosiReq;
import client.drdr.ir.drdrclient.enums.Event;
import client.drdr.ir.drdrclient.models.Client;
import client.drdr.ir.drdrclient.models.SelectItem;
import client.drdr.ir.drdrclient.ui.alertDialogs.PermissionsDialog;
import client.drdr.ir.drdrclient.ui.alertDialogs.SelectItemDialog;
import client.drdr.ir.drdrclient.utils.view.StateButton;

import com.android.volley.Request;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Flow state lives in instance fields, so it lasts only as long as this activity instance. The
 * province, city and selection fields are static, so they outlive the instance and other classes
 * can reach them.
 */
public class SignInAndSignUpActivity extends AppCompatActivity {
    /**
     * The province and city picker field; a click opens the province list, or a wait toast while
     * the list is still empty.
     */
    public TextView location;
    /**
     * A new dialog is created on each click of the location field, and only the latest one is kept
     * here.
     */
    private SelectItemDialog selectItemDialog;
    /**
     * Read at step 6 and sent as province_id and city_id. This class only ever clears
     * selectedCity, and both must be non-null before step 6 sends the sign-up request.
     */
    public static SelectItem selectedProvince, selectedCity;
    /**
     * getProvince and getCity fill these lists in place from the server at start. An empty
     * province list means that response has not arrived yet or has failed.
     */
    public static ArrayList<SelectItem> province, city;

    /**
     * EnterMode comes from the intent, 0 when absent, and picks where success leads: 0 and 2
     * return to the caller and anything else opens SplashScreenActivity. step is the visible
     * screen, 0 to 6. callnum and call2num count voice-call requests, capped at 2 each. flagA and
     * flagB become 1 when a resend countdown ends and go back to 0 on resend. UserId stays 0 until
     * a server response supplies it.
     */
    private int EnterMode = 0,
            step = 0, callnum = 0, call2num = 0,
            flagA, flagB, UserId;
    /**
     * Read from TelephonyManager only below Android Q with permission granted; otherwise it keeps
     * its previous value, null at first, and is sent as imei at sign-up.
     */
    public static String deviceid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in_and_sign_up);

        // A missing extra gives 0. Mode 0 returns to the caller like mode 2 but sets a different
        // MainActivity flag on success.
        EnterMode = getIntent().getIntExtra("EnterMode", 0);
        Configs.print(" EnterMode " + EnterMode);

        final EditText editText1 = findViewById(R.id.edit_text1);
        // Focus and the soft keyboard are requested 2000 ms after creation rather than at once.
        // Gaining focus here also fires the focus listener from loadLogo, which hides the logo.
        new Handler().postDelayed(() -> {
            editText1.requestFocus();
            // getSystemService can return null, so the keyboard is shown only when the manager
            // exists.
            InputMethodManager imm = (InputMethodManager) SignInAndSignUpActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.showSoftInput(editText1, InputMethodManager.SHOW_IMPLICIT);
        }, 2000);

        // initialFirst may start the splash screen and finish when a user id is already stored.
        // The listeners and logo below are still set up on that finishing instance, since finish
        // does not stop onCreate.
        setStatusBarColor();
        initialFirst();
        initialActionListener();
        loadLogo();
    }


    /**
     * Replaces the splash logo with the sl layout on the first focus change of the national-code
     * field. It also makes sl open the phone dialer.
     */
    private void loadLogo() {
        ImageView splashLogo = findViewById(R.id.splash_logo);
        Picasso.get().load(R.drawable.splash_logo).into(splashLogo);

        final LinearLayout sl = findViewById(R.id.sl);
        final EditText editText = findViewById(R.id.edit_text1);
        // Fires both when focus is gained and when it is lost. sl appears 1000 ms later, and later
        // focus changes only repost the same visibility changes.
        editText.setOnFocusChangeListener((v, hasFocus) -> {
            splashLogo.setVisibility(View.GONE);
            new Handler().postDelayed(() -> sl.setVisibility(View.VISIBLE), 1000);
        });

        // ACTION_DIAL opens the dialer with the number filled in but does not place the call, so
        // no call permission is needed.
        sl.setOnClickListener(v -> {
            Intent call = new Intent(Intent.ACTION_DIAL);
            call.setData(Uri.parse("tel:02100000000"));
            startActivity(call);
        });
    }

    @SuppressLint("HardwareIds")
    private void initialFirst() {

        // The same PREFERENCE file and UserId key that every success path writes to.
        SharedPreferences pref = getSharedPreferences("PREFERENCE", MODE_PRIVATE);
        int id = pref.getInt("UserId", -1);

        if (id == -1 || id == 0) {
            // Runtime permission checks exist only from API 23; below that this block is skipped
            // and deviceid is not read here.
            if (Build.VERSION.SDK_INT >= 23) {
                // All six permissions must be granted before the device id is read. If any one is
                // missing, PermissionsDialog is shown instead, and deviceid waits for
                // onRequestPermissionsResult.
                if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED &&
                        checkSelfPermission(Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED &&
                        checkSelfPermission(Manifest.permission.WAKE_LOCK) == PackageManager.PERMISSION_GRANTED &&
                        checkSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED &&
                        checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    TelephonyManager tel = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                    // getDeviceId is called only below Android Q; from Q on, deviceid is left as
                    // it was.
                    if (tel != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        deviceid = tel.getDeviceId();
                    }
                } else {
                    PermissionsDialog permissionsDialog = new PermissionsDialog(SignInAndSignUpActivity.this);
                    permissionsDialog.show();
                }
            }
        } else {
            // The stored id goes in the id extra, and this activity finishes so the splash screen
            // replaces it.
            Intent intent = new Intent(SignInAndSignUpActivity.this, SplashScreenActivity.class);
            intent.putExtra("id", id);
            startActivity(intent);
            finish();
        }
        // Reached even after finish above. The static lists are recreated on every onCreate, which
        // replaces any lists an earlier instance filled.
        province = new ArrayList<>();
        city = new ArrayList<>();

        // Both requests run in parallel and append to these lists when their responses arrive. The
        // location field uses the province list's size to tell whether loading has finished.
        getProvince(province);
        getCity(city);

    }

    /**
     * Status bar colouring needs API 21. Clearing FLAG_TRANSLUCENT_STATUS and adding
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets setStatusBarColor take effect.
     */
    private void setStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }
    }

    /**
     * Wires every button and field of the flow. The next button is the one submit for all screens
     * and dispatches on step. The three back buttons reset step to 0 and return to the
     * national-code screen.
     */
    private void initialActionListener() {

        final TextView call2 = findViewById(R.id.call2);
        final TextView call1 = findViewById(R.id.call);
        // call is keyed by the national code and call2 by UserId; each sends at most two requests
        // per activity instance.
        call1.setOnClickListener(v -> callReq(call1));
        call2.setOnClickListener(v -> callReq2(call2));
        ScrollView scroll_View = findViewById(R.id.scroll_view);
        // Tapping the scroll view's background hides the soft keyboard.
        scroll_View.setOnClickListener(v -> closeKeyboard());

        location = findViewById(R.id.edit_text10);
        // A null or empty province list means the server has not answered yet, so a wait toast is
        // shown instead of an empty picker.
        location.setOnClickListener(v -> {
            if (province != null) {
                if (province.size() == 0) {
                    Configs.showToast("لیست استان ها و شهر ها\n در حال بارگزاری است لطفا صبر کنید", SignInAndSignUpActivity.this);
                } else {
                    // Clearing the city before a new province is picked forces a fresh city
                    // choice, so step 6 cannot send a city left over from an earlier province.
                    if (selectedCity != null)
                        selectedCity = null;
                    selectItemDialog = new SelectItemDialog(9, SignInAndSignUpActivity.this, province, "انتخاب استان");
                    selectItemDialog.show();
                }
            } else {
                Configs.showToast("لیست استان ها و شهر ها\n در حال بارگزاری است لطفا صبر کنید", SignInAndSignUpActivity.this);
            }

        });


        ImageView close = findViewById(R.id.close);
        // Close goes through onBackPressed, so it follows the same EnterMode rule as the system
        // back key.
        close.setOnClickListener(v -> {
            onBackPressed();
        });

        final EditText forgetPassMobile = findViewById(R.id.forget_pass_mobile);
        final EditText editText1 = findViewById(R.id.edit_text1);
        final EditText editText2 = findViewById(R.id.edit_text2);
        final EditText editText3 = findViewById(R.id.edit_text3);
        final EditText editText4 = findViewById(R.id.edit_text4);
        final EditText editText5 = findViewById(R.id.edit_text5);
        final EditText editText6 = findViewById(R.id.edit_text6);
        final EditText editText7 = findViewById(R.id.edit_text7);
        final EditText editText8 = findViewById(R.id.edit_text8);
        final EditText editText9 = findViewById(R.id.edit_text9);
        final EditText editText11 = findViewById(R.id.edit_text11);
        final CardView next = findViewById(R.id.next);

        final StateButton back1 = findViewById(R.id.button1);
        final StateButton back2 = findViewById(R.id.button2);
        final StateButton back3 = findViewById(R.id.button3);
        // Each back button hides its own screen and shows step1. step goes to 0 so that next
        // validates the national code again. Typed values stay in their fields.
        back1.setOnClickListener(view -> {
            step = 0;
            final LinearLayout step1 = findViewById(R.id.step1);
            final LinearLayout step2 = findViewById(R.id.step2);
            step2.setVisibility(View.GONE);
            step1.setVisibility(View.VISIBLE);
        });
        back2.setOnClickListener(view -> {
            step = 0;
            final LinearLayout step1 = findViewById(R.id.step1);
            final LinearLayout step5 = findViewById(R.id.step5);
            step5.setVisibility(View.GONE);
            step1.setVisibility(View.VISIBLE);
        });
        back3.setOnClickListener(view -> {
            step = 0;
            final LinearLayout step1 = findViewById(R.id.step1);
            final LinearLayout step6 = findViewById(R.id.step6);
            step6.setVisibility(View.GONE);
            step1.setVisibility(View.VISIBLE);
        });

        // Nothing happens unless Configs.netIsConnect passes; then the case for the current step
        // checks that screen's inputs and starts its request. This handler never changes step
        // itself. The request callbacks advance it, so a failed request leaves the user on the
        // same screen.
        next.setOnClickListener(view -> {
            if (Configs.netIsConnect(SignInAndSignUpActivity.this, 1)) {
                switch (step) {
                    //loginOrSignUp
                    case 0:
                        // The national code must be exactly 10 characters before
                        // Configs.checkNationalCode applies its own check.
                        if (editText1.getText().toString().length() != 10)
                            Configs.showToast("لطفا کد ملی خود به درستی وارد کنید", SignInAndSignUpActivity.this);
                        else {
                            if (Configs.checkNationalCode(editText1.getText().toString())) {
                                // The keyboard is hidden and the shared progress bar shown before
                                // each request; the request's response or error handler hides the
                                // bar again.
                                closeKeyboard();
                                showProgress();
                                // An answer of login leads to step 1 and an answer of register
                                // leads to step 4.
                                checkNationalCode();
                            } else {
                                Configs.showToast("کد ملی وارد شده اشتباه است !", SignInAndSignUpActivity.this);
                            }

                        }
                        break;
                    //signIn
                    case 1:
                        // A password shorter than 6 characters is rejected locally with the
                        // wrong-password toast, and no request is sent.
                        if (editText2.getText().toString().length() >= 6) {
                            closeKeyboard();
                            showProgress();
                            checkPasswordSignIn();
                        } else {
                            Configs.showToast("رمز عبور وارد شده اشتباه است", SignInAndSignUpActivity.this);
                        }
                        break;
                    //forgetPassword
                    case 2:
                        // The reset code must be longer than 4 characters, so at least 5. The
                        // server checks it through the login endpoint.
                        if (editText3.getText().toString().length() > 4) {
                            closeKeyboard();
                            showProgress();
                            verifyWhenForgetPassword();
                        } else {
                            Configs.showToast("لطفا کد را به درستی وارد کنید", SignInAndSignUpActivity.this);
                        }

                        break;
                    //changePass
                    case 3:
                        // Both new passwords need at least 6 characters and must be equal. The
                        // request also needs forget_pass_mobile to be 11 characters starting with
                        // 0 then 9, for example 09123456789.
                        if (editText4.getText().toString().length() >= 6 && editText5.getText().toString().length() >= 6) {
                            if (!editText4.getText().toString().equals(editText5.getText().toString())) {
                                Configs.showToast("رمز عبور جدید با تکرار آن مطابقت ندارد!", SignInAndSignUpActivity.this);
                            } else if (forgetPassMobile.getText().toString().length() == 11 && forgetPassMobile.getText().toString().charAt(0) == '0' && forgetPassMobile.getText().toString().charAt(1) == '9') {
                                closeKeyboard();
                                showProgress();
                                enterApp();
                            }
                        } else {
                            Configs.showToast("رمز عبور حداقل باید 6 کاراکتر باشد", SignInAndSignUpActivity.this);
                        }
                        break;
                    //signUp =>getNationalCodeAndMobile
                    case 4:
                        // A mobile number must be 11 characters starting with 0 then 9, for
                        // example 09123456789. Length is checked first, so charAt(1) cannot run
                        // past the end.
                        if (editText6.getText().toString().length() == 11) {
                            if (editText6.getText().toString().charAt(0) == '0' && editText6.getText().toString().charAt(1) == '9') {
                                closeKeyboard();
                                showProgress();
                                verifyWhenIsSignUp();
                            } else {
                                Configs.showToast("شماره موبایل خود را به درستی وارد کنید", SignInAndSignUpActivity.this);
                            }
                        } else {
                            Configs.showToast("شماره موبایل خود را به درستی وارد کنید", SignInAndSignUpActivity.this);
                        }
                        break;
                    //signUp =>6codeVerificationNationalCodeAndMobile
                    case 5:
                        // The sign-up code must be exactly 4 characters; anything else shows a
                        // toast and no request is sent.
                        if (editText7.getText().toString().length() == 4) {
                            closeKeyboard();
                            showProgress();
                            check6code();
                        } else {
                            Configs.showToast("لطفا کد 4 رقمی را به درستی وارد کنید", SignInAndSignUpActivity.this);
                        }
                        break;
                    //signUp  get user info & selectProvince&city
                    case 6:
                        // Checks run in order: first and last name at least 2 characters each,
                        // then both province and city chosen, then a password of at least 6
                        // characters. Each failed check shows its own toast.
                        if (editText8.getText().toString().length() >= 2 && editText9.getText().toString().length() >= 2) {
                            if (selectedCity == null || selectedProvince == null) {
                                Configs.showToast("لطفا استان و شهر خود را انتخاب کنید", SignInAndSignUpActivity.this);
                            } else {
                                if (editText11.getText().toString().length() >= 6) {
                                    closeKeyboard();
                                    showProgress();
                                    saveUserIdInCashAndGoToApp();
                                } else {
                                    Configs.showToast("رمز عبور حداقل باید 6 کاراکتر باشد", SignInAndSignUpActivity.this);
                                }
                            }
                        } else {
                            Configs.showToast("نام و نام خانوادگی خود را به درستی وارد کنید", SignInAndSignUpActivity.this);
                        }
                        break;
                }
            }
        });

        // Requests a password-reset code for the national code in edit_text1. On success the flow
        // moves to step 2.
        StateButton sendSmS = findViewById(R.id.forget_button);
        sendSmS.setOnClickListener(view -> {
            if (Configs.netIsConnect(this, 1)) {
                showProgress();
                forgetPassword();
            }
        });

        StateButton forgetPassword = findViewById(R.id.button4);
        // Goes back from the code screen step6 to the mobile screen step5 and sets step to 4, so
        // next again validates and sends a mobile number.
        forgetPassword.setOnClickListener(view -> {
            step = 4;
            final LinearLayout step5 = findViewById(R.id.step5);
            final LinearLayout step6 = findViewById(R.id.step6);
            step6.setVisibility(View.GONE);
            step5.setVisibility(View.VISIBLE);
        });

        //just english
        editText2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable edt) {
                // The boolean result is ignored; isEnglish runs for its toast on every edit of
                // these password fields.
                isEnglish(edt.toString());
            }
        });
        //just english
        editText11.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable edt) {
                isEnglish(edt.toString());
            }
        });
        //just english
        editText4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable edt) {
                isEnglish(edt.toString());
            }
        });
        //just english
        editText5.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable edt) {
                isEnglish(edt.toString());
            }
        });
    }

    /**
     * SignInAndSignUpClickListener's target. The step logic lives in the next button's click
     * handler set in initialActionListener, which finds these same fields, so this runs it.
     */
    void onSignUpClick(EditText input1, EditText input2, EditText input3, EditText input4, EditText input5, EditText input6, EditText input7, EditText input8, EditText input9, EditText input10, EditText input11, View view) {
        // callOnClick runs the next button's listener directly, so the network check and the step
        // switch apply exactly as on a tap.
        findViewById(R.id.next).callOnClick();
    }

    /**
     * Sends a voice-call request to clientRegisterCall for UserId. After two requests in this
     * activity instance, the call2 view is hidden instead.
     */
    private void callReq2(TextView call2) {
        // The counter counts requests, not successes: clicks 1 and 2 each send a request, and
        // click 3 hides the view.
        if (call2num < 2) {
            call2num++;
            Configs.showToast("تا لحظاتی دیگر با شما تماس گرفته می شود لطفا کمی صبر کنید", SignInAndSignUpActivity.this);
            // The response is only logged; the flow's screens and step do not change either way.
            MosiReq mosiReq = new MosiReq(Request.Method.GET, Configs.clientRegisterCall + "/" + UserId,
                    response -> Configs.print("85859898778888" + Configs.getResponseClear(response)),
                    error -> new ErrorHandler(SignInAndSignUpActivity.this, error));
            AppController.getInstance(getApplicationContext()).addToRequestQueue(mosiReq);
        } else {
            // Hiding the view is the only limit; a new activity instance starts the counter at 0
            // again.
            call2.setVisibility(View.GONE);
            Configs.showToast("شما بیش از حد مجاز از تماس صوتی استفاده کرده ایید!", SignInAndSignUpActivity.this);
        }
    }

    /**
     * Same two-request cap as callReq2, but the request goes to clientForgetPassCall and is keyed
     * by the national code in edit_text1.
     */
    private void callReq(TextView call1) {
        if (callnum < 2) {
            callnum++;
            Configs.showToast("تا لحظاتی دیگر با شما تماس گرفته می شود لطفا کمی صبر کنید", SignInAndSignUpActivity.this);

            final EditText editText1 = findViewById(R.id.edit_text1);
            MosiReq mosiReq = new MosiReq(Request.Method.GET, Configs.clientForgetPassCall + "/" + editText1.getText().toString(),
                    response -> Configs.print("85859898778889" + Configs.getResponseClear(response)),
                    error -> {
                        new ErrorHandler(SignInAndSignUpActivity.this, error);
                    });
            AppController.getInstance(getApplicationContext()).addToRequestQueue(mosiReq);
        } else {
            call1.setVisibility(View.GONE);
            Configs.showToast("شما بیش از حد مجاز از تماس صوتی استفاده کرده ایید!", SignInAndSignUpActivity.this);
        }
    }

    //controller
    private void signIn() {
        // Moves from the national-code screen to the password screen as step 1, showing the
        // entered national code in text3.
        step = 1;
        final EditText editText1 = findViewById(R.id.edit_text1);
        final TextView text3 = findViewById(R.id.text3);
        text3.setText(editText1.getText().toString());
        final LinearLayout step1 = findViewById(R.id.step1);
        final LinearLayout step2 = findViewById(R.id.step2);
        step1.setVisibility(View.GONE);
        step2.setVisibility(View.VISIBLE);
    }

    //controller
    private void forgetPassword() {
        // Used by the forget button and by timer A's resend. A success always shows step3 with
        // step set to 2 and starts a new 100-second countdown.
        final EditText editText1 = findViewById(R.id.edit_text1);
        MosiReq mosiReq = new MosiReq(Request.Method.GET, Configs.clientForgetPassword + "/" + editText1.getText().toString(),
                response -> {
                    String res = Configs.getResponseClear(response);
                    // The progress bar is hidden before parsing, so it goes away even when parsing
                    // throws.
                    hideProgress();
                    try {
                        // A missing response object or any other parse failure lands in the catch,
                        // which shows a toast and leaves the screen and step as they were.
                        JSONObject mainObj = new JSONObject(res).getJSONObject("response");
                        // mobile is optional; without it, text5 keeps its earlier text.
                        if (mainObj.has("mobile")) {
                            String mobile = (String) mainObj.get("mobile");
                            final TextView text5 = findViewById(R.id.text5);
                            text5.setText(mobile);
                        }

                        // step and the layouts change only after the response object has parsed,
                        // so a failed parse keeps step 1.
                        step = 2;
                        final LinearLayout step2 = findViewById(R.id.step2);
                        final LinearLayout step3 = findViewById(R.id.step3);
                        step2.setVisibility(View.GONE);
                        step3.setVisibility(View.VISIBLE);
                        initialTimerA();
                    } catch (Exception e) {
                        Configs.showToast("متاسفانه شما بیش از حد مجاز از فراموشی پسورد استفاده کرده ایید لطفا با پشتیبانی تماس بگیرید", SignInAndSignUpActivity.this);
                        e.printStackTrace();
                    }

                },
                error -> {
                    new ErrorHandler(SignInAndSignUpActivity.this, error);
                    hideProgress();
                });
        AppController.getInstance(getApplicationContext()).addToRequestQueue(mosiReq);
    }

    //controller
    private void verifyWhenForgetPassword() {
        // Checks the reset code by calling the login endpoint with the code as the password query
        // value. An answer of incorrect keeps step 2; anything else opens the new-password screen
        // as step 3.
        final EditText editText1 = findViewById(R.id.edit_text1);
        final EditText editText3 = findViewById(R.id.edit_text3);
        MosiReq mosiReq = new MosiReq(Request.Method.GET, Configs.clientLogin + "/" + editText1.getText().toString() + "?password=" + editText3.getText().toString(),
                response -> {
                    String res = Configs.getResponseClear(response);
                    hideProgress();
                    // The whole cleaned body is compared; any body other than incorrect counts as
                    // a correct code.
                    if (res.equals("incorrect")) {
                        Configs.showToast("کد وارد شده اشتباه است", SignInAndSignUpActivity.this);
                    } else {
                        step = 3;
                        final LinearLayout step3 = findViewById(R.id.step3);
                        final LinearLayout step4 = findViewById(R.id.step4);
                        step3.setVisibility(View.GONE);
                        step4.setVisibility(View.VISIBLE);
                    }

                },
                error -> {
                    // An error goes to ErrorHandler, and the wrong-code toast is shown as well.
                    new ErrorHandler(SignInAndSignUpActivity.this, error);
                    hideProgress();
                    Configs.showToast("کد وارد شده درست نیست", SignInAndSignUpActivity.this);
                });
        AppController.getInstance(getApplicationContext()).addToRequestQueue(mosiReq);
    }

    //controller
    private void signUp() {
        // Opens the mobile-number screen as step 4 and copies the national code into text10.
        step = 4;
        final LinearLayout step1 = findViewById(R.id.step1);
        final LinearLayout step5 = findViewById(R.id.step5);
        step1.setVisibility(View.GONE);
        step5.setVisibility(View.VISIBLE);

        final EditText editText1 = findViewById(R.id.edit_text1);
        final TextView text10 = findViewById(R.id.text10);
        text10.setText(editText1.getText().toString());
    }

    //controller
    private void getUserInfoForSignUp() {
        // Reached only through check6code's success. Shows the name, location and password screen
        // as step 6.
        step = 6;
        final LinearLayout step6 = findViewById(R.id.step6);
        final LinearLayout step7 = findViewById(R.id.step7);
        step6.setVisibility(View.GONE);
        step7.setVisibility(View.VISIBLE);
    }

    //controller
    private void enterApp() {

        // Sends the new password with PUT to clientChangePass for the national code. On success it
        // signs the user in the same way sign-up does, building MainActivity.client from the
        // response.
        final EditText editText1 = findViewById(R.id.edit_text1);
        final EditText editText5 = findViewById(R.id.edit_text5);
        final EditText forgetPassMobile = findViewById(R.id.forget_pass_mobile);

        MosiReq mosiReq = new MosiReq(Request.Method.PUT, Configs.clientChangePass + "/" + editText1.getText().toString(),
                response -> {
                    String res = Configs.getResponseClear(response);
                    hideProgress();
                    try {
                        // The user id comes from response.id as a string. Without it, a generic
                        // error toast is shown and nothing is stored.
                        JSONObject mainObj = new JSONObject(res).getJSONObject("response");
                        if (mainObj.has("id")) {
                            Configs.showToast("رمز عبور با موفقیت تغییر کرد", SignInAndSignUpActivity.this);
                            // A non-numeric id throws NumberFormatException, which the catch below
                            // turns into the generic error toast.
                            UserId = Integer.parseInt(mainObj.getString("id"));

                            // Uses the file and key that initialFirst reads, so on the next launch
                            // a stored non-zero id skips straight to the splash screen.
                            SharedPreferences pref = getSharedPreferences("PREFERENCE", MODE_PRIVATE);
                            SharedPreferences.Editor edit = pref.edit();
                            edit.putInt("UserId", UserId).apply();

                            // Modes 2 and 0 build the same Client and differ only in which
                            // MainActivity flag they set before returning.
                            if (EnterMode == 2) {

                                AppPreferencesHelper.getInstance(SignInAndSignUpActivity.this).setUserId(UserId);
                                Client client = new Client();
                                if (mainObj.has("first_name")) {
                                    client.setFirst_name(mainObj.getString("first_name"));
                                }
                                if (mainObj.has("last_name")) {
                                    client.setLast_name(mainObj.getString("last_name"));
                                }
                                if (mainObj.has("national_code")) {
                                    client.setNational_code(mainObj.getString("national_code"));
                                }
                                if (mainObj.has("mobile")) {
                                    client.setMobile(mainObj.getString("mobile"));
                                }
                                // A missing province_id or city_id falls back to fixed ids 7 and
                                // 117 with a fixed name. The name checks run afterwards, so a name
                                // in the response replaces the fallback name. For example, no
                                // city_id but city X gives city_id 117 and city X.
                                if (mainObj.has("province_id")) {
                                    client.setProvince_id(mainObj.getString("province_id"));
                                } else {
                                    client.setProvince_id("7");
                                    client.setProvince("تهران");
                                }
                                if (mainObj.has("city_id")) {
                                    client.setCity_id(mainObj.getString("city_id"));
                                } else {
                                    client.setCity_id("117");
                                    client.setCity("تهران");
                                }
                                if (mainObj.has("city")) {
                                    client.setCity(mainObj.getString("city"));
                                }
                                if (mainObj.has("province")) {
                                    client.setProvince(mainObj.getString("province"));
                                }
                                // MainActivity.client is replaced by this new object and the flag
                                // is set before onBackPressed, which for mode 2 calls super and
                                // closes this activity.
                                MainActivity.client = client;
                                MainActivity.continueToDrIntro = true;
                                onBackPressed();

                            } else if (EnterMode == 0) {

                                AppPreferencesHelper.getInstance(SignInAndSignUpActivity.this).setUserId(UserId);
                                Client client = new Client();
                                if (mainObj.has("first_name")) {
                                    client.setFirst_name(mainObj.getString("first_name"));
                                }
                                if (mainObj.has("last_name")) {
                                    client.setLast_name(mainObj.getString("last_name"));
                                }
                                if (mainObj.has("national_code")) {
                                    client.setNational_code(mainObj.getString("national_code"));
                                }
                                if (mainObj.has("mobile")) {
                                    client.setMobile(mainObj.getString("mobile"));
                                }
                                if (mainObj.has("province_id")) {
                                    client.setProvince_id(mainObj.getString("province_id"));
                                } else {
                                    client.setProvince_id("7");
                                    client.setProvince("تهران");
                                }
                                if (mainObj.has("city_id")) {
                                    client.setCity_id(mainObj.getString("city_id"));
                                } else {
                                    client.setCity_id("117");
                                    client.setCity("تهران");
                                }
                                if (mainObj.has("city")) {
                                    client.setCity(mainObj.getString("city"));
                                }
                                if (mainObj.has("province")) {
                                    client.setProvince(mainObj.getString("province"));
                                }

                                MainActivity.client = client;
                                MainActivity.continueToGetTurn = true;
                                onBackPressed();

                            } else {
                                // Any other EnterMode opens the splash screen without filling
                                // MainActivity.client.
                                startActivity(new Intent(SignInAndSignUpActivity.this, SplashScreenActivity.class));
                                finish();
                            }
                        } else {
                            Configs.showToast("متاسفانه خطایی رخ داده!", SignInAndSignUpActivity.this);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Configs.showToast("متاسفانه خطایی رخ داده!", SignInAndSignUpActivity.this);
                    }

                },
                error -> {
                    new ErrorHandler(SignInAndSignUpActivity.this, error);
                    hideProgress();
                    Configs.showToast("خطایی رخ داده لطفا در ورود فیلد ها دقت کنید و مجددا تلاش کنید", SignInAndSignUpActivity.this);
                }) {
            // Volley calls getBody when it sends the request, so the fields are read then, not
            // when enterApp starts. password and repeat_password both take edit_text5, which step
            // 3 already required to equal edit_text4.
            @Override
            public byte[] getBody() {
                Map<String, String> params = new HashMap<>();
                params.put("mobile", forgetPassMobile.getText().toString());
                params.put("national_code", editText1.getText().toString());
                params.put("password", editText5.getText().toString());
                params.put("repeat_password", editText5.getText().toString());
                // Configs.EN transforms the JSON text, which is then turned into bytes with the
                // platform default charset.
                return Configs.EN(new JSONObject(params).toString()).getBytes();
            }
        };
        AppController.getInstance(SignInAndSignUpActivity.this).addToRequestQueue(mosiReq);
    }

    //timer
    private void initialTimerA() {
        // Counts down 100 seconds in 1-second ticks on text7, then turns text7 into a resend link
        // that calls forgetPassword.
        final TextView timer = findViewById(R.id.text7);
        timer.setTextColor(getResources().getColor(R.color.colorPrimary));

        // 100000 ms in total with a 1000 ms interval gives about one hundred ticks before
        // onFinish.
        new CountDownTimer(100000, 1000) {
            @SuppressLint("SetTextI18n")
            public void onTick(long millisUntilFinished) {
                // Integer division drops the remainder; for example, 45999 ms left shows 45.
                String time = millisUntilFinished / 1000 + "";
                String full = "<b>" + time + " ثانیه </b>تا ارسال مجدد";
                timer.setText(Html.fromHtml(full));
            }

            public void onFinish() {
                // flagA allows one resend. The click sets it back to 0, so later clicks only show
                // a wait toast until a new countdown finishes and sets it again.
                flagA = 1;
                timer.setText("ارسال مجدد کد");
                timer.setTextColor(getResources().getColor(R.color.colorPrimary));
                // The listener stays on text7 from now on; flagA alone decides whether a click
                // resends.
                timer.setOnClickListener(v -> {
                    if (flagA == 1) {
                        flagA = 0;
                        Configs.showToast("کد دوباره ارسال شد", SignInAndSignUpActivity.this);
                        forgetPassword();
                    } else {
                        Configs.showToast("لطفا تا ارسال پیامک صبر کنید...", SignInAndSignUpActivity.this);
                    }

                });
            }
        }.start();
    }

    //timer
    private void initialTimerB() {
        // Same countdown as initialTimerA but on text16, with sendSmsAgain as the resend and flagB
        // as its gate.
        final TextView timer = findViewById(R.id.text16);
        timer.setTextColor(getResources().getColor(R.color.colorPrimary));

        new CountDownTimer(100000, 1000) {
            @SuppressLint("SetTextI18n")
            public void onTick(long millisUntilFinished) {
                String time = millisUntilFinished / 1000 + "";
                String full = "<b>" + time + " ثانیه </b>تا ارسال مجدد";
                timer.setText(Html.fromHtml(full));
            }

            public void onFinish() {
                flagB = 1;
                timer.setText("ارسال مجدد کد");
                timer.setTextColor(getResources().getColor(R.color.colorPrimary));
                timer.setOnClickListener(v -> {
                    if (flagB == 1) {
                        flagB = 0;
                        Configs.showToast("کد دوباره ارسال شد", SignInAndSignUpActivity.this);
                        sendSmsAgain();
                    } else {
                        Configs.showToast("لطفا تا ارسال پیامک صبر کنید...", SignInAndSignUpActivity.this);
                    }
                });

            }
        }.start();
    }

    //controller
    private void sendSmsAgain() {
        // Asks clientRegisterSms with PUT to resend the sign-up code for UserId. A success
        // re-enters step 5 the way verifyWhenIsSignUp does, including a new timer B.
        MosiReq mosiReq = new MosiReq(Request.Method.PUT, Configs.clientRegisterSms + "/" + UserId,
                response -> {
                    // The cleaned body is not inspected; any success response counts.
                    Configs.getResponseClear(response);
                    hideProgress();

                    step = 5;
                    initialTimerB();
                    final LinearLayout step5 = findViewById(R.id.step5);
                    final LinearLayout step6 = findViewById(R.id.step6);
                    step5.setVisibility(View.GONE);
                    step6.setVisibility(View.VISIBLE);

                    final EditText editText1 = findViewById(R.id.edit_text1);
                    final EditText editText6 = findViewById(R.id.edit_text6);
                    final TextView text12 = findViewById(R.id.text12);
                    final TextView text14 = findViewById(R.id.text14);
                    text12.setText(editText1.getText().toString());
                    text14.setText(editText6.getText().toString());
                },
                error -> {
                    new ErrorHandler(SignInAndSignUpActivity.this, error);
                    hideProgress();
                });
        AppController.getInstance(getApplicationContext()).addToRequestQueue(mosiReq);
    }

    //controller
    @Override
    @SuppressLint("HardwareIds")
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Runs for any request code. Only READ_PHONE_STATE is rechecked here, while initialFirst
        // needs all six permissions.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager tel = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                if (tel != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    deviceid = tel.getDeviceId();
                }
            }
        } else {
            // Below API 23 permissions are granted at install, so the id is read without a check.
            // The SDK is then below Q, so no Q check is needed.
            TelephonyManager tel = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            if (tel != null) {
                deviceid = tel.getDeviceId();
            }
        }
    }


    //controller
    private void getCity(ArrayList<SelectItem> city) {
        // Appends each city in the response to the passed list in place, which here is the static
        // city list. Each item keeps its id, title and province_id.
        MosiReq mosiReq = new MosiReq(Request.Method.GET, Configs.city,
                response -> {
                    // There is one progress bar, so this response hides it even while another
                    // request, such as a submit, is still running.
                    hideProgress();
                    try {
                        String res = Configs.getResponseClear(response);
                        JSONObject obj = new JSONObject(res);
                        JSONArray jsonArray = obj.getJSONArray("response");
                        for (int j = 0; j < jsonArray.length(); j++) {

                            JSONObject res_obj = jsonArray.getJSONObject(j);

                            SelectItem selectObject = new SelectItem();
                            if (res_obj.has("id")) {
                                // Ids arrive as strings and are parsed. A non-numeric value
                                // throws, the catch ends the loop, and items already added stay in
                                // the list.
                                selectObject.setId(Integer.parseInt(res_obj.getString("id")));
                            }
                            if (res_obj.has("title")) {
                                selectObject.setTitle(res_obj.getString("title"));
                            }

                            if (res_obj.has("province_id")) {
                                selectObject.setProvinceId(Integer.parseInt(res_obj.getString("province_id")));
                            }

                            city.add(selectObject);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                },

                error -> {
                    new ErrorHandler(SignInAndSignUpActivity.this, error);
                    hideProgress();

                });
        AppController.getInstance(getApplicationContext()).addToRequestQueue(mosiReq);
    }

    //controller
    private void getProvince(ArrayList<SelectItem> province) {
        // Parses the response the same way as getCity, filling the static province list;
        // province_id is also read when present.
        MosiReq mosiReq = new MosiReq(Request.Method.GET, Configs.province,
                response -> {
                    hideProgress();
                    try {
                        String res = Configs.getResponseClear(response);
                        JSONObject obj = new JSONObject(res);
                        JSONArray jsonArray = obj.getJSONArray("response");
                        for (int j = 0; j < jsonArray.length(); j++) {

                            JSONObject res_obj = jsonArray.getJSONObject(j);

                            SelectItem selectObject = new SelectItem();
                            if (res_obj.has("id")) {
                                selectObject.setId(Integer.parseInt(res_obj.getString("id")));
                            }
                            if (res_obj.has("title")) {
                                selectObject.setTitle(res_obj.getString("title"));
                            }

                            if (res_obj.has("province_id")) {
                                selectObject.setProvinceId(Integer.parseInt(res_obj.getString("province_id")));
                            }

                            province.add(selectObject);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                },

                error -> {
                    new ErrorHandler(SignInAndSignUpActivity.this, error);
                    hideProgress();


                });
        AppController.getInstance(getApplicationContext()).addToRequestQueue(mosiReq);
    }


    //controller
    private void checkNationalCode() {

        // Posts the national code with level0 set to 1 to clientJoin. The plain answer login or
        // register chooses between the password screen and sign-up; any other answer only hides
        // the progress bar.
        final EditText editText1 = findViewById(R.id.edit_text1);
        MosiReq mosiReq = new MosiReq(Request.Method.POST, Configs.clientJoin,
                response -> {
                    String res = Configs.getResponseClear(response);
                    hideProgress();

                    if (res.equals("login")) {
                        // The event is logged before the screen changes.
                        AppController.logEvent(Event.EnterLogin, SignInAndSignUpActivity.this);
                        signIn();
                    } else if (res.equals("register")) {
                        AppController.logEvent(Event.EnterSignUp, SignInAndSignUpActivity.this);
                        signUp();
                    }

                },
                error -> {
                    new ErrorHandler(SignInAndSignUpActivity.this, error);
                    hideProgress();


                }) {
            @Override
            public byte[] getBody() {
                // clientJoin serves three requests, told apart by their bodies: level0 here,
                // level1 in verifyWhenIsSignUp, and the full profile in
                // saveUserIdInCashAndGoToApp.
                Map<String, String> params = new HashMap<>();
                params.put("national_code", editText1.getText().toString());
                params.put("level0", "1");
                return Configs.EN(new JSONObject(params).toString()).getBytes();
            }
        };
        AppController.getInstance(getApplicationContext()).addToRequestQueue(mosiReq);
    }

    //controller
    private void verifyWhenIsSignUp() {

        // Posts national code and mobile with level1 set. The response id becomes UserId, which
        // the code check, voice call, resend and final sign-up all use.
        final EditText editText1 = findViewById(R.id.edit_text1);
        final EditText editText6 = findViewById(R.id.edit_text6);
        MosiReq mosiReq = new MosiReq(Request.Method.POST, Configs.clientJoin,
                response -> {
                    hideProgress();
                    String res = Configs.getResponseClear(response);
                    try {
                        JSONObject mainObj = new JSONObject(res).getJSONObject("response");
                        // Without an id, UserId keeps its earlier value, 0 at first, and the flow
                        // still advances.
                        if (mainObj.has("id")) {
                            UserId = Integer.parseInt(mainObj.getString("id"));
                        }

                        // The screen change and countdown follow the id parse inside the try, so a
                        // body that is not the expected JSON leaves the user on step 4.
                        step = 5;
                        initialTimerB();
                        final LinearLayout step5 = findViewById(R.id.step5);
                        final LinearLayout step6 = findViewById(R.id.step6);
                        step5.setVisibility(View.GONE);
                        step6.setVisibility(View.VISIBLE);

                        final EditText nationalCodeInput = findViewById(R.id.edit_text1);
                        final EditText mobileInput = findViewById(R.id.edit_text6);
                        final TextView text12 = findViewById(R.id.text12);
                        final TextView text14 = findViewById(R.id.text14);
                        text12.setText(nationalCodeInput.getText().toString());
                        text14.setText(mobileInput.getText().toString());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                },
                error -> {
                    new ErrorHandler(SignInAndSignUpActivity.this, error);
                    hideProgress();

                }) {
            @Override
            public byte[] getBody() {
                Map<String, String> params = new HashMap<>();
                params.put("national_code", editText1.getText().toString());
                params.put("mobile", editText6.getText().toString());
                params.put("level1", "1");
                return Configs.EN(new JSONObject(params).toString()).getBytes();
            }
        };
        AppController.getInstance(getApplicationContext()).addToRequestQueue(mosiReq);
    }

    //controller
    private void check6code() {

        // Verifies the 4-digit code for UserId through clientVerifyNumber. Any success response
        // advances to step 6; any error shows the wrong-code toast.
        final EditText editText7 = findViewById(R.id.edit_text7);
        MosiReq mosiReq = new MosiReq(Request.Method.GET, Configs.clientVerifyNumber + "/" + UserId + "?registerCode=" + editText7.getText().toString(),
                response -> {
                    hideProgress();
                    getUserInfoForSignUp();
                },
                error -> {
                    new ErrorHandler(SignInAndSignUpActivity.this, error);
                    Configs.showToast("کد وارد شده اشتباه است", SignInAndSignUpActivity.this);
                    hideProgress();
                });
        AppController.getInstance(getApplicationContext()).addToRequestQueue(mosiReq);
    }

    //controller
    private void saveUserIdInCashAndGoToApp() {

        // Final sign-up: posts the full profile with the UserId set by verifyWhenIsSignUp. It then
        // stores that same UserId, not one from this response, and leaves according to EnterMode.
        final EditText editText1 = findViewById(R.id.edit_text1);
        final EditText editText6 = findViewById(R.id.edit_text6);
        final EditText editText8 = findViewById(R.id.edit_text8);
        final EditText editText9 = findViewById(R.id.edit_text9);
        final EditText editText11 = findViewById(R.id.edit_text11);

        MosiReq mosiReq = new MosiReq(Request.Method.POST, Configs.clientJoin,
                response -> {
                    hideProgress();
                    String res = Configs.getResponseClear(response);
                    try {

                        SharedPreferences pref = getSharedPreferences("PREFERENCE", MODE_PRIVATE);
                        SharedPreferences.Editor edit = pref.edit();
                        // Stored before the response is parsed, so it is saved even when parsing
                        // below fails.
                        edit.putInt("UserId", UserId).apply();

                        if (EnterMode == 2) {

                            AppPreferencesHelper.getInstance(SignInAndSignUpActivity.this).setUserId(UserId);

                            // The response is parsed only in modes 2 and 0. A parse failure there
                            // skips the SignUp event and shows a toast with the id, for example Id
                            // 152.
                            JSONObject mainObj = new JSONObject(res).getJSONObject("response");
                            Client client = new Client();
                            if (mainObj.has("first_name")) {
                                client.setFirst_name(mainObj.getString("first_name"));
                            }
                            if (mainObj.has("last_name")) {
                                client.setLast_name(mainObj.getString("last_name"));
                            }
                            if (mainObj.has("national_code")) {
                                client.setNational_code(mainObj.getString("national_code"));
                            }
                            if (mainObj.has("mobile")) {
                                client.setMobile(mainObj.getString("mobile"));
                            }
                            if (mainObj.has("province_id")) {
                                client.setProvince_id(mainObj.getString("province_id"));
                            } else {
                                client.setProvince_id("7");
                                client.setProvince("تهران");
                            }
                            if (mainObj.has("city_id")) {
                                client.setCity_id(mainObj.getString("city_id"));
                            } else {
                                client.setCity_id("117");
                                client.setCity("تهران");
                            }
                            if (mainObj.has("city")) {
                                client.setCity(mainObj.getString("city"));
                            }
                            if (mainObj.has("province")) {
                                client.setProvince(mainObj.getString("province"));
                            }

                            MainActivity.client = client;
                            MainActivity.continueToDrIntro = true;
                            onBackPressed();

                        } else if (EnterMode == 0) {

                            AppPreferencesHelper.getInstance(SignInAndSignUpActivity.this).setUserId(UserId);
                            JSONObject mainObj = new JSONObject(res).getJSONObject("response");
                            Client client = new Client();
                            if (mainObj.has("first_name")) {
                                client.setFirst_name(mainObj.getString("first_name"));
                            }
                            if (mainObj.has("last_name")) {
                                client.setLast_name(mainObj.getString("last_name"));
                            }
                            if (mainObj.has("national_code")) {
                                client.setNational_code(mainObj.getString("national_code"));
                            }
                            if (mainObj.has("mobile")) {
                                client.setMobile(mainObj.getString("mobile"));
                            }
                            if (mainObj.has("province_id")) {
                                client.setProvince_id(mainObj.getString("province_id"));
                            } else {
                                client.setProvince_id("7");
                                client.setProvince("تهران");
                            }
                            if (mainObj.has("city_id")) {
                                client.setCity_id(mainObj.getString("city_id"));
                            } else {
                                client.setCity_id("117");
                                client.setCity("تهران");
                            }
                            if (mainObj.has("city")) {
                                client.setCity(mainObj.getString("city"));
                            }
                            if (mainObj.has("province")) {
                                client.setProvince(mainObj.getString("province"));
                            }

                            MainActivity.client = client;
                            MainActivity.continueToGetTurn = true;
                            onBackPressed();

                        } else {
                            // Other modes neither parse the response nor fill MainActivity.client.
                            startActivity(new Intent(SignInAndSignUpActivity.this, SplashScreenActivity.class));
                            finish();
                        }
                        // Logged after leaving in every mode, because startActivity, finish and
                        // onBackPressed return before the activity is gone.
                        AppController.logEvent(Event.SignUp, SignInAndSignUpActivity.this);

                    } catch (Exception e) {
                        Configs.showToast("Id " + UserId, SignInAndSignUpActivity.this);
                        e.printStackTrace();
                    }

                },
                error -> {
                    new ErrorHandler(SignInAndSignUpActivity.this, error);
                    hideProgress();

                }) {
            @Override
            public byte[] getBody() {
                Map<String, String> params = new HashMap<>();
                params.put("national_code", editText1.getText().toString());
                params.put("mobile", editText6.getText().toString());
                params.put("first_name", editText8.getText().toString());
                params.put("last_name", editText9.getText().toString());
                params.put("password", editText11.getText().toString());
                params.put("repeat_password", editText11.getText().toString());
                // id is the UserId from verifyWhenIsSignUp, and the province and city ids come
                // from the static selections checked at step 6.
                params.put("id", String.valueOf(UserId));
                params.put("province_id", String.valueOf(selectedProvince.getId()));
                params.put("city_id", String.valueOf(selectedCity.getId()));
                // deviceid is sent as imei and may still be null when the permissions were not
                // granted.
                params.put("imei", deviceid);
                return Configs.EN(new JSONObject(params).toString()).getBytes();
            }
        };
        AppController.getInstance(getApplicationContext()).addToRequestQueue(mosiReq);
    }

    //controller
    private void checkPasswordSignIn() {
        // Sends national code and password in the login URL. The body is either incorrect or the
        // user id as plain digits.
        final EditText editText1 = findViewById(R.id.edit_text1);
        final EditText editText2 = findViewById(R.id.edit_text2);
        // '%' is kept as it is, as Configs.EN keeps it in the sign-up and new-password bodies.
        MosiReq mosiReq = new MosiReq(Request.Method.GET, Configs.clientLogin + "/" + editText1.getText().toString() + "?password=" + Uri.encode(editText2.getText().toString(), "%"),
                response -> {
                    String res = Configs.getResponseClear(response);
                    hideProgress();
                    if (res.equals("incorrect")) {
                        Configs.showToast("رمز عبور وارد شده اشتباه است", SignInAndSignUpActivity.this);
                    } else {
                        AppController.logEvent(Event.Login, SignInAndSignUpActivity.this);
                        try {

                            // A body that is neither incorrect nor a number throws here and is
                            // only logged. The Login event is already recorded by then, and the
                            // user stays on step 1.
                            UserId = Integer.parseInt(res);
                            SharedPreferences pref = getSharedPreferences("PREFERENCE", MODE_PRIVATE);
                            SharedPreferences.Editor edit = pref.edit();
                            edit.putInt("UserId", UserId).apply();

                            if (EnterMode == 2) {

                                AppPreferencesHelper.getInstance(SignInAndSignUpActivity.this).setUserId(UserId);
                                // getUserDataById runs asynchronously, so onBackPressed closes
                                // this activity before MainActivity.client is filled; the client
                                // is set when that response arrives.
                                getUserDataById(UserId);
                                MainActivity.continueToDrIntro = true;
                                onBackPressed();

                            } else if (EnterMode == 0) {

                                AppPreferencesHelper.getInstance(SignInAndSignUpActivity.this).setUserId(UserId);
                                getUserDataById(UserId);
                                MainActivity.continueToGetTurn = true;
                                onBackPressed();

                            } else {
                                startActivity(new Intent(SignInAndSignUpActivity.this, SplashScreenActivity.class));
                                finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                },
                error -> {
                    new ErrorHandler(SignInAndSignUpActivity.this, error);
                    hideProgress();


                });
        AppController.getInstance(getApplicationContext()).addToRequestQueue(mosiReq);
    }

    public void closeKeyboard() {
        // Uses the focused view's window token; when no view has focus, nothing happens.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void showProgress() {
        // A single progress bar serves every request in this activity.
        MaterialProgressBar progressBar = findViewById(R.id.ProgressBar);
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        MaterialProgressBar progressBar = findViewById(R.id.ProgressBar);
        // INVISIBLE keeps the bar's space in the layout, so the screen does not shift when it
        // hides.
        progressBar.setVisibility(View.INVISIBLE);
    }

    @SuppressLint("ClickableViewAccessibility")
    public void setupUI(View view) {

        // Walks the view tree depth first. Touching any non-EditText view hides the keyboard, and
        // returning false leaves the touch to the view's normal handling. EditTexts get no
        // listener, so touching them still opens the keyboard.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener((v, event) -> {
                closeKeyboard();
                return false;
            });
        }

        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Modes 0 and 2 close and return to the caller. Every other mode opens EnterActivity and
        // finishes.
        if (EnterMode == 0 || EnterMode == 2) {
            Configs.print(" zzzaaa 2 and 0");
            super.onBackPressed();
        } else {
            Configs.print(" zzzaaa  1 ");
            startActivity(new Intent(SignInAndSignUpActivity.this, EnterActivity.class));
            finish();
        }
    }

    //controller
    private void getUserDataById(int id) {
        // Fetches the profile from clientInfo and replaces MainActivity.client using the same
        // field and fallback rules as the password change and sign-up paths. Errors are only
        // printed.
        MosiReq mosiReq = new MosiReq(Request.Method.GET, Configs.clientInfo + "/" + id,
                response -> {
                    try {

                        String res = Configs.getResponseClear(response);
                        JSONObject mainObj = new JSONObject(res).getJSONObject("response");

                        Client client = new Client();
                        if (mainObj.has("first_name")) {
                            client.setFirst_name(mainObj.getString("first_name"));
                        }
                        if (mainObj.has("last_name")) {
                            client.setLast_name(mainObj.getString("last_name"));
                        }
                        if (mainObj.has("national_code")) {
                            client.setNational_code(mainObj.getString("national_code"));
                        }
                        if (mainObj.has("mobile")) {
                            client.setMobile(mainObj.getString("mobile"));
                        }
                        if (mainObj.has("province_id")) {
                            client.setProvince_id(mainObj.getString("province_id"));
                        } else {
                            client.setProvince_id("7");
                            client.setProvince("تهران");
                        }
                        if (mainObj.has("city_id")) {
                            client.setCity_id(mainObj.getString("city_id"));
                        } else {
                            client.setCity_id("117");
                            client.setCity("تهران");
                        }
                        if (mainObj.has("city")) {
                            client.setCity(mainObj.getString("city"));
                        }
                        if (mainObj.has("province")) {
                            client.setProvince(mainObj.getString("province"));
                        }
                        // Assigned only when the whole parse succeeds; an exception leaves
                        // MainActivity.client as it was.
                        MainActivity.client = client;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }, System.out::println);
        AppController.getInstance(getApplicationContext()).addToRequestQueue(mosiReq);
    }

    /**
     * Returns false and shows a toast at the first code point in U+0600 to U+06FF or equal to
     * U+FB8A; otherwise it returns true. For example, abc123 returns true, and a string containing
     * U+067E returns false. It only reports and never changes the field's text.
     */
    public boolean isEnglish(String text1) {

        for (int i = 0; i < Character.codePointCount(text1, 0, text1.length()); i++) {
            int c = text1.codePointAt(i);

            if ((c >= 0x0600 && c <= 0x06FF) || (c == 0xFB8A) || (c == 0x067E)
                    || (c == 0x0686) || (c == 0x06AF)) {
                showKeyboardNotice();
                return false;
            } else if ((c >= 0x0600 && c <= 0x06E0)) {
                showKeyboardNotice();
                return false;
            }
        }
        hideKeyboardNotice();
        return true;
    }

    private void hideKeyboardNotice() {

    }

    private void showKeyboardNotice() {
        // Called on every edit that still contains such a character, so typing several in a row
        // shows repeated toasts.
        Configs.showToast("دقت کنید رمز عبور وارد شده حاوی کارکتر غیر انگلیسی هست", SignInAndSignUpActivity.this);
    }
}
