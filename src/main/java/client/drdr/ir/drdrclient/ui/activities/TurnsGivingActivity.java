/*
 * Runs a three-screen booking flow for one doctor inside a single fragment container, updating the
 * header text, progress icons and Next label as the step changes. onCreate reads the doctor and
 * options from the launching intent, requests the doctor's turn rules and shows the first
 * fragment. Passing step 0 posts a temporary hold whose server id later lands in tmpId. Passing
 * step 1 stores a User in turnSetting and, once tmpId is known, updates the hold and then fetches
 * payment info into havePayment. At step 2, Next either opens the payment page in a browser, with
 * the result checked in onResume, or posts the final save, which is followed by deleting the old
 * turn when a turn is being changed.
 */
package client.drdr.ir.drdrclient.ui.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import client.drdr.ir.drdrclient.R;
import client.drdr.ir.drdrclient.configs.Configs;
import client.drdr.ir.drdrclient.controllers.AppController;
import client.drdr.ir.drdrclient.controllers.AppPreferencesHelper;
import client.drdr.ir.drdrclient.controllers.ErrorHandler;
import client.drdr.ir.drdrclient.controllers.MosiReq;
import client.drdr.ir.drdrclient.enums.Event;
import client.drdr.ir.drdrclient.models.Doctor;
import client.drdr.ir.drdrclient.models.PaymentInfo;
import client.drdr.ir.drdrclient.models.TurnSetting;
import client.drdr.ir.drdrclient.models.User;
import client.drdr.ir.drdrclient.ui.alertDialogs.ShowRulesDialog;
import client.drdr.ir.drdrclient.ui.alertDialogs.SuccessDialog;
import client.drdr.ir.drdrclient.ui.alertDialogs.WaitingDialog;
import client.drdr.ir.drdrclient.ui.fragments.turnsGivingFragments.EnterPatientInfoFragment;
import client.drdr.ir.drdrclient.ui.fragments.turnsGivingFragments.EnterTurnInfoFragment;
import client.drdr.ir.drdrclient.ui.fragments.turnsGivingFragments.TurnFinalRegistrationFragment;

import com.android.volley.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Three-step booking wizard: turn time, patient details, then final registration and optional
 * payment. `step` holds the current step (0, 1 or 2); the Next button advances it and back steps
 * it down.
 */
public class TurnsGivingActivity extends AppCompatActivity {

    /**
     * Created only at step 2, just before getTurn, and dismissed by the callbacks of getTurn,
     * deleteTurn and showSuccessDialog. It is null before the first final save.
     */
    private WaitingDialog waitingDialog;
    private int step = 0;
    private CardView next;
    private EnterTurnInfoFragment enterTurnInfoFragment;
    private EnterPatientInfoFragment enterPatientInfoFragment;
    private TurnFinalRegistrationFragment turnFinalRegistrationFragment;
    /**
     * Static, so it holds the last doctor opened, not a per-instance copy. It must be set before
     * setPaymentStatus runs, because both that method and step 1 call doctor.getPayment()
     * directly.
     */
    public static Doctor doctor;
    /**
     * Filled by getTurnRules and later carries the User built at step 1. The editTmpTurn and
     * getTurn request bodies read that User's fields.
     */
    private TurnSetting turnSetting;
    /**
     * Both come from intent extras and default to 0. A non-zero changeTurnId means an existing
     * turn is being moved. In that case payment is skipped at step 2, and deleteTurn removes the
     * old turn after the save.
     */
    private int doctor_id, changeTurnId;
    /**
     * Back at step 0 leaves the activity only when this is true. Nothing in this class sets it to
     * true.
     */
    public boolean readyToBack = false;
    private boolean isTurnTypeOne = false;
    /**
     * onCreate always overwrites this initial value, with 0 when the "limitStatus" extra is
     * absent. It is sent as "limitation" by editTmpTurn and getTurn.
     */
    private int limitStatus = 1;
    private PaymentInfo paymentInfo;
    /**
     * 0 means payment info has not arrived yet, 1 means a price was returned, and 2 means the
     * payment is deactivated or the reply could not be parsed. Step 2 branches on these three
     * values.
     */
    private int havePayment = 0;
    /**
     * Server id of the temporary hold. 0 means no id has arrived yet, which is the state
     * checkEditTurn polls on.
     */
    private long tmpId;
    /**
     * Set when the payment page is launched. It makes onResume ask the server whether the hold was
     * paid.
     */
    private boolean backFromPayment = false;

    /**
     * Counts checkEditTurn polls, with a cap of 20 at 500 ms each, so about 10 seconds. It is not
     * reset in this class, so every pass through step 1 shares that budget.
     */
    private int tmpIdTryNumber = 0;
    /**
     * Counts step-2 retries while havePayment is still 0. The check "<= 5" runs before the
     * increment, so the values 0 to 5 allow six retries, each one second apart. After that, a
     * press at this state does nothing.
     */
    private int finalTryNumber = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_turns_giving);

        // Read from the intent; no other code in this class reads it.
        isTurnTypeOne = getIntent().getBooleanExtra("isTurnTypeOne", false);
        limitStatus = getIntent().getIntExtra("limitStatus", 0);
        doctor_id = getIntent().getIntExtra("doctor_id", 0);
        changeTurnId = getIntent().getIntExtra("changeTurnId", 0);
        // Must come before setPaymentStatus, which dereferences doctor.
        doctor = (Doctor) getIntent().getSerializableExtra("Doctor");
        setPaymentStatus();
        // turnSetting stays null until this request answers. Until then, pressing Next at step 0
        // only asks the user to wait; after it, Next reads turnSetting.isAcceptedRules().
        getTurnRules();
        changeStatusBarColor();
        initialActionlistener();
        // The three fragments are created once and reused whenever the wizard moves between steps.
        // Each one gets this activity so it can call back. The final fragment also gets the first
        // one so it can read the chosen turn.
        enterTurnInfoFragment = EnterTurnInfoFragment.newInstance();
        enterPatientInfoFragment = EnterPatientInfoFragment.newInstance();
        turnFinalRegistrationFragment = TurnFinalRegistrationFragment.newInstance();
        enterTurnInfoFragment.setActivity(this);
        enterPatientInfoFragment.setActivity(this);
        turnFinalRegistrationFragment.setActivity(this);
        turnFinalRegistrationFragment.setEnterTurnInfoFragment(enterTurnInfoFragment);
        enterTurnInfoFragment.setDoctorId(doctor_id);
        // The first screen is shown with a plain replace and no slide animation.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_layout, enterTurnInfoFragment).commit();
        // Clears an hour that may remain in the static field from an earlier visit, so the step 0
        // check needs a fresh pick.
        EnterTurnInfoFragment.calendarHour = null;

    }

    /**
     * Shows the payment row only when the doctor's payment value is exactly "1". A null or any
     * other value hides it. Step 1 applies the same rule to the Next label.
     */
    private void setPaymentStatus() {
        LinearLayout payment = findViewById(R.id.payment);
        if (doctor.getPayment() != null) {
            if (doctor.getPayment().equals("1")) {
                payment.setVisibility(View.VISIBLE);
            } else {
                payment.setVisibility(View.GONE);
            }
        } else {
            payment.setVisibility(View.GONE);
        }
    }

    /**
     * Public, so a fragment holding this activity can hide or show the bar.
     */
    public void hideBottomBar() {
        ((RelativeLayout) findViewById(R.id.bottomBar)).setVisibility(View.GONE);
    }

    public void showBottomBar() {
        ((RelativeLayout) findViewById(R.id.bottomBar)).setVisibility(View.VISIBLE);
    }

    /**
     * The argument becomes the last path segment of the payment-info request. Step 1 passes tmpId
     * here. A successful reply sets havePayment, and a network error leaves it at 0, which keeps
     * step 2 retrying.
     */
    private void getDrPaymentInfo(long doctorId) {
        MosiReq jsonObjectRequest = new MosiReq(Request.Method.GET, Configs.doctorPaymentInfo + "/" + doctorId, response -> {
            String newResponse = Configs.getResponseClear(response);
            try {
                JSONObject object = new JSONObject(newResponse);
                // The payload sits inside the "response" field as a JSON string, so it is parsed a
                // second time. For example, {"response":"{\"price\":\"100\"}"} gives price "100"
                // and havePayment 1.
                object = new JSONObject(object.getString("response"));
                paymentInfo = new PaymentInfo();
                if (object.has("deactive")) {
                    havePayment = 2;
                }
                // Checked after "deactive", so a reply containing both keys ends with havePayment
                // 1.
                if (object.has("price")) {
                    paymentInfo.setPrice(object.getString("price"));
                    havePayment = 1;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A reply that cannot be parsed counts as "no payment", so step 2 can still save
                // directly.
                havePayment = 2;
            }
        }, error -> new ErrorHandler(TurnsGivingActivity.this, error));
        AppController.getInstance(getApplicationContext()).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Sets up the step-one progress indicator and attaches the back and Next listeners. Next does
     * a different job for each value of step.
     */
    private void initialActionlistener() {
        TextView one = findViewById(R.id.one);
        TextView one_text = findViewById(R.id.one_text);
        ImageView one_icon = findViewById(R.id.one_icon);
        ImageView two_icon = findViewById(R.id.two_icon);
        TextView enter_info_text = findViewById(R.id.enter_info_text);
        TextView toolbar_title = findViewById(R.id.toolbar_title);
        TextView next_text = findViewById(R.id.next_text);

        one_icon.setImageResource(R.drawable.circle_out_line_white);
        one_icon.setBackgroundResource(R.drawable.circle_out_line_green);

        one.setTextColor(getResources().getColor(R.color.white));
        one_text.setTextColor(getResources().getColor(R.color.darkGreen));

        // Routing the toolbar back button through onBackPressed means it steps the wizard back the
        // same way the system back does.
        findViewById(R.id.back).setOnClickListener(v -> {
            onBackPressed();
        });
        next = findViewById(R.id.next);
        next.setOnClickListener(v -> {
            // When the connectivity check fails, the press does nothing further and step stays the
            // same.
            if (!Configs.netIsConnect(this, 1)) {
                return;
            }
            // Step 0 passes only when an hour is picked, the rules have loaded and the rules are
            // accepted. Each failure shows a toast and leaves step at 0.
            if (step == 0) {
                if (EnterTurnInfoFragment.calendarHour == null) {
                    Configs.showToast("ساعت مورد نظر را انتخاب کنید", this);
                } else if (turnSetting == null) {
                    // The rules have not come back yet.
                    Configs.showToast("لطفا کمی صبر کنید", this);
                } else {
                    if (turnSetting.isAcceptedRules()) {
                        // Only fires the hold request. The patient screen is shown without waiting
                        // for the reply, which is why tmpId is polled later.
                        initialTmpTurn();
                        enter_info_text.setText("اطلاعات بیمار را کامل کنید");
                        next_text.setText("مرحله بعد");
                        changeFragmentTo(enterPatientInfoFragment, 0);
                        TextView two = findViewById(R.id.two);
                        TextView two_text = findViewById(R.id.two_text);
                        LinearLayout ll1 = findViewById(R.id.one_ll1);
                        LinearLayout ll2 = findViewById(R.id.one_ll2);
                        ll1.setBackgroundColor(getResources().getColor(R.color.darkGreen));
                        ll2.setBackgroundColor(getResources().getColor(R.color.darkGreen));

                        one_icon.setImageResource(R.drawable.check_circle);
                        two_icon.setBackgroundResource(R.drawable.circle_out_line_green);
                        two.setTextColor(getResources().getColor(R.color.white));
                        two_text.setTextColor(getResources().getColor(R.color.darkGreen));
                        // Incremented last, after the screen and indicator already show step two.
                        step++;
                    } else {
                        // The acceptance flag is not set here. Step stays 0, so the next press
                        // checks it again.
                        ShowRulesDialog showRulesDialog = new ShowRulesDialog(this);
                        showRulesDialog.show();
                        AppController.logEvent(Event.NextLevel_1, this);
                    }
                }
            } else if (step == 1) {
                // Logged on every press at step 1, including presses that fail validation below.
                AppController.logEvent(Event.NextLevel_2, this);
                // These lookups need the patient fragment's view to exist, so this branch assumes
                // that fragment is on screen.
                EditText turnInfoET1 = enterPatientInfoFragment.getRootView().findViewById(R.id.edit_text1);
                EditText turnInfoET2 = enterPatientInfoFragment.getRootView().findViewById(R.id.edit_text2);
                TextView turnInfoTV2 = enterPatientInfoFragment.getRootView().findViewById(R.id.text2);
                EditText turnInfoET3 = enterPatientInfoFragment.getRootView().findViewById(R.id.edit_text3);
                EditText turnInfoET4 = enterPatientInfoFragment.getRootView().findViewById(R.id.edit_text4);
                CheckBox checkBox = enterPatientInfoFragment.getRootView().findViewById(R.id.checkBox);
                // The rules checkbox gates everything else at this step.
                if (checkBox.isChecked()) {
                    // In user mode 0 the mobile number comes from the TextView text2; in any other
                    // mode it comes from edit_text2. Both branches then run the same checks: both
                    // fields non-empty, checkNationalCode passes, lengths exactly 10 and 11, and
                    // first and last names at least 2 characters each.
                    if (turnSetting.getUserMode() == 0) {
                        if (turnInfoET1.getText().toString().length() < 1 || turnInfoTV2.getText().toString().length() < 1) {
                            Configs.showToast("وارد کردن کد ملی و تلفن همراه اجباری است", this);
                        } else if (Configs.checkNationalCode(turnInfoET1.getText().toString())) {
                            // For example, a 10-character national code with a 10-character mobile
                            // fails here even though checkNationalCode accepted the code.
                            if (turnInfoET1.getText().toString().length() != 10 || turnInfoTV2.getText().toString().length() != 11) {
                                Configs.showToast("اطلاعات وارد شده اشتباه است", this);
                            } else if (turnInfoET3.getText().toString().length() < 2 || turnInfoET4.getText().toString().length() < 2) {
                                Configs.showToast("لطفا نام و نام خانوادگی رو به درستی وارد کنید", this);
                            } else {
                                // The id comes from preferences and the other fields from the
                                // form. The User is stored in turnSetting so that later request
                                // bodies can read it.
                                User user = new User();
                                user.setId(AppPreferencesHelper.getInstance(this).getUserId());
                                user.setName(turnInfoET3.getText().toString());
                                user.setFamily(turnInfoET4.getText().toString());
                                user.setGender(enterPatientInfoFragment.getGender());
                                user.setNationalCode(turnInfoET1.getText().toString());
                                user.setMobile(turnInfoTV2.getText().toString());
                                turnSetting.setUser(user);
                                // Called before the screen changes. It sends the hold update as
                                // soon as tmpId is known, and that update in turn starts the
                                // payment-info fetch that step 2 waits on.
                                checkEditTurn();

                                enter_info_text.setText("از صحت اطلاعات نوبت اطمینان حاصل کنید");
                                toolbar_title.setText("پیش نمایش نوبت");
                                // Uses the same "1" rule as setPaymentStatus to choose between the
                                // pay-and-register label and the register-only label.
                                if (doctor.getPayment() != null) {
                                    if (doctor.getPayment().equals("1")) {
                                        next_text.setText("پرداخت و ثبت");
                                    } else {
                                        next_text.setText("ثبت نوبت");
                                    }
                                } else {
                                    next_text.setText("ثبت نوبت");
                                }
                                changeFragmentTo(turnFinalRegistrationFragment, 0);
                                TextView three = findViewById(R.id.three);
                                TextView three_text = findViewById(R.id.three_text);
                                ImageView three_icon = findViewById(R.id.three_icon);
                                LinearLayout ll1 = findViewById(R.id.two_ll1);
                                LinearLayout ll2 = findViewById(R.id.two_ll2);
                                ll1.setBackgroundColor(getResources().getColor(R.color.darkGreen));
                                ll2.setBackgroundColor(getResources().getColor(R.color.darkGreen));

                                two_icon.setImageResource(R.drawable.check_circle);
                                three_icon.setBackgroundResource(R.drawable.circle_out_line_green);
                                three.setTextColor(getResources().getColor(R.color.white));
                                three_text.setTextColor(getResources().getColor(R.color.darkGreen));
                                step++;
                            }
                        } else {
                            Configs.showToast("کد ملی وارد شده اشتباه است", this);
                        }
                    } else {
                        // Same sequence as the mode-0 branch above, except that the mobile number
                        // is read from edit_text2.
                        if (turnInfoET1.getText().toString().length() < 1 || turnInfoET2.getText().toString().length() < 1) {
                            Configs.showToast("وارد کردن کد ملی و تلفن همراه اجباری است", this);
                        } else if (Configs.checkNationalCode(turnInfoET1.getText().toString())) {
                            if (turnInfoET1.getText().toString().length() != 10 || turnInfoET2.getText().toString().length() != 11) {
                                Configs.showToast("اطلاعات وارد شده اشتباه است", this);
                            } else if (turnInfoET3.getText().toString().length() < 2 || turnInfoET4.getText().toString().length() < 2) {
                                Configs.showToast("لطفا نام و نام خانوادگی رو به درستی وارد کنید", this);
                            } else {
                                User user = new User();
                                user.setId(AppPreferencesHelper.getInstance(this).getUserId());
                                user.setName(turnInfoET3.getText().toString());
                                user.setFamily(turnInfoET4.getText().toString());
                                user.setGender(enterPatientInfoFragment.getGender());
                                user.setNationalCode(turnInfoET1.getText().toString());
                                user.setMobile(turnInfoET2.getText().toString());
                                turnSetting.setUser(user);
                                checkEditTurn();

                                enter_info_text.setText("از صحت اطلاعات نوبت اطمینان حاصل کنید");
                                toolbar_title.setText("پیش نمایش نوبت");
                                if (doctor.getPayment() != null) {
                                    if (doctor.getPayment().equals("1")) {
                                        next_text.setText("پرداخت و ثبت");
                                    } else {
                                        next_text.setText("ثبت نوبت");
                                    }
                                } else {
                                    next_text.setText("ثبت نوبت");
                                }
                                changeFragmentTo(turnFinalRegistrationFragment, 0);
                                TextView three = findViewById(R.id.three);
                                TextView three_text = findViewById(R.id.three_text);
                                ImageView three_icon = findViewById(R.id.three_icon);
                                LinearLayout ll1 = findViewById(R.id.two_ll1);
                                LinearLayout ll2 = findViewById(R.id.two_ll2);
                                ll1.setBackgroundColor(getResources().getColor(R.color.darkGreen));
                                ll2.setBackgroundColor(getResources().getColor(R.color.darkGreen));

                                two_icon.setImageResource(R.drawable.check_circle);
                                three_icon.setBackgroundResource(R.drawable.circle_out_line_green);
                                three.setTextColor(getResources().getColor(R.color.white));
                                three_text.setTextColor(getResources().getColor(R.color.darkGreen));
                                step++;
                            }
                        } else {
                            Configs.showToast("کد ملی وارد شده اشتباه است", this);
                        }
                    }
                } else {
                    Configs.showToast("برای دریافت نوبت باید قوانین نوبت دهی را تایید کنید", this);
                }
            } else if (step == 2) {
                // A paid booking for a new turn goes to the browser. Step is not advanced, and the
                // outcome is checked in onResume.
                if (havePayment == 1 && changeTurnId == 0) {
                    Configs.showToast("در حال انتقال به صفحه پرداخت", this);
                    goToPayment();
                } else if (havePayment == 2 || havePayment == 1) {
                    waitingDialog = new WaitingDialog(this);
                    waitingDialog.show();
                    getTurn();
                } else {
                    // havePayment 0 means payment info has not arrived yet. callOnClick re-runs
                    // this whole listener, including the connectivity check, one second later.
                    if (finalTryNumber <= 5) {
                        finalTryNumber++;
                        Configs.showToast("لطفا کمی صبر کنید", this);
                        new Handler().postDelayed(next::callOnClick, 1000);
                    }
                }
            }

        });
    }

    /**
     * Waits for initialTmpTurn's reply by re-posting itself every 500 ms while tmpId is 0. Once
     * the 20-poll cap is reached nothing more is sent, so havePayment stays 0.
     */
    private void checkEditTurn() {
        if (tmpId == 0) {
            if (tmpIdTryNumber < 20) {
                tmpIdTryNumber++;
                new Handler().postDelayed(() -> {
                    checkEditTurn();
                }, 500);
            }
        } else {
            editTmpTurn();
        }
    }

    /**
     * Builds the payment page address from tmpId and the stored user id. It first targets Chrome
     * by package name. If that throws ActivityNotFoundException, it clears the package so any
     * browser can handle the intent.
     */
    private void goToPayment() {
        AppController.logEvent(Event.GoToPayment, this);
        Intent i = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://clinic-booking.example/site/sendToPayment?id=" + tmpId + "&redirect=1&userAppId=" +
                        AppPreferencesHelper.getInstance(this).getUserId()));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setPackage("com.android.chrome");
        try {
            startActivity(i);
        } catch (ActivityNotFoundException ex) {
            i.setPackage(null);
            startActivity(i);
        } finally {
            // In finally, so the flag is set even if the fallback start throws.
            backFromPayment = true;
        }
    }

    private void changeFragmentTo(Fragment fragment, int mode) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (mode == 1) {
            // mode 1 slides from the left, used when stepping back
            fragmentTransaction.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit);
        } else {
            // Mode 0 slides in from the right and is used when moving forward.
            fragmentTransaction.setCustomAnimations(R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit);
        }
        fragmentTransaction.replace(R.id.fragment_layout, fragment).commit();
    }

    private void changeStatusBarColor() {
        // Window.setStatusBarColor exists only from API 21, so older devices keep the default
        // status bar.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(TurnsGivingActivity.this, R.color.colorPrimary));
        }
    }

    /**
     * Handles both system back and the toolbar back button. At step 0 the press is swallowed
     * unless readyToBack is set.
     */
    @Override
    public void onBackPressed() {
        TextView enter_info_text = findViewById(R.id.enter_info_text);
        TextView toolbar_title = findViewById(R.id.toolbar_title);
        TextView next_text = findViewById(R.id.next_text);
        TextView two = findViewById(R.id.two);
        TextView two_text = findViewById(R.id.two_text);
        ImageView two_icon = findViewById(R.id.two_icon);
        LinearLayout ll1 = findViewById(R.id.one_ll1);
        LinearLayout ll2 = findViewById(R.id.one_ll2);

        TextView three = findViewById(R.id.three);
        TextView three_text = findViewById(R.id.three_text);
        ImageView three_icon = findViewById(R.id.three_icon);
        LinearLayout twoLL1 = findViewById(R.id.two_ll1);
        LinearLayout twoLL2 = findViewById(R.id.two_ll2);
        ImageView one_icon = findViewById(R.id.one_icon);
        if (step == 0) {
            if (readyToBack) {
                super.onBackPressed();
            }
        } else if (step == 1) {
            // Going back to step 0 clears the chosen hour and the rule acceptance, so both must be
            // given again before Next passes. tmpId is kept until Next asks for a new hold.
            EnterTurnInfoFragment.calendarHour = null;
            // turnSetting is non-null here, because step 1 can only be reached after the step-0
            // check confirmed it.
            turnSetting.setAcceptedRules(false);
            enter_info_text.setText("اطلاعات نوبت دلخواه خود را کامل کنید");
            toolbar_title.setText("دریافت نوبت");
            next_text.setText("مرحله بعد");
            changeFragmentTo(enterTurnInfoFragment, 1);
            ll1.setBackgroundColor(getResources().getColor(R.color.FlKeyDisable2));
            ll2.setBackgroundColor(getResources().getColor(R.color.FlKeyDisable2));


            one_icon.setImageResource(R.drawable.circle_out_line_white);
            two_icon.setBackgroundResource(R.drawable.circle_out_line);
            two.setTextColor(getResources().getColor(R.color.FlKeyDisable2));
            two_text.setTextColor(getResources().getColor(R.color.FlKeyDisable2));
            step--;
        } else if (step == 2) {
            enter_info_text.setText("اطلاعات بیمار را کامل کنید");
            toolbar_title.setText("دریافت نوبت");
            next_text.setText("مرحله بعد");
            changeFragmentTo(enterPatientInfoFragment, 1);
            twoLL1.setBackgroundColor(getResources().getColor(R.color.FlKeyDisable2));
            twoLL2.setBackgroundColor(getResources().getColor(R.color.FlKeyDisable2));


            two_icon.setImageResource(R.drawable.circle_out_line_white);
            three_icon.setBackgroundResource(R.drawable.circle_out_line);
            three.setTextColor(getResources().getColor(R.color.FlKeyDisable2));
            three_text.setTextColor(getResources().getColor(R.color.FlKeyDisable2));

            step--;

        }
    }

    /**
     * Sends the patient data to the existing hold with PUT at tmpTurn/tmpId. A success starts
     * getDrPaymentInfo with the hold id. An error only reaches ErrorHandler, so havePayment stays
     * 0.
     */
    private void editTmpTurn() {
        // Captured here and read when the request body is built.
        TextView mobile_sms = enterPatientInfoFragment.getRootView().findViewById(R.id.text2);
        try {
            MosiReq jsonObjectRequest = new MosiReq(Request.Method.PUT, Configs.tmpTurn + "/" + tmpId, response -> {
                getDrPaymentInfo(tmpId);
            }, error -> new ErrorHandler(TurnsGivingActivity.this, error)) {
                @Override
                public byte[] getBody() {
                    Map<String, String> params = new HashMap<>();
                    params.put("national_code", turnSetting.getUser().getNationalCode());
                    params.put("mobile", turnSetting.getUser().getMobile());
                    params.put("first_name", turnSetting.getUser().getName());
                    params.put("last_name", turnSetting.getUser().getFamily());
                    params.put("mobile_sms", mobile_sms.getText().toString());
                    params.put("limitation", String.valueOf(limitStatus));
                    params.put("send_sms", "1");
                    params.put("gender", String.valueOf(turnSetting.getUser().getGender()));

                    // The JSON is passed through Configs.EN before becoming the body, as in the
                    // other create and update requests.
                    return Configs.EN(new JSONObject(params).toString()).getBytes();
                }
            };
            AppController.getInstance(getApplicationContext()).addToRequestQueue(jsonObjectRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server to hold the picked slot. A reply with "id" sets tmpId. A reply without it, a
     * parse failure or a network error shows a toast and calls onBackPressed, which steps back
     * from whatever step is current when the reply arrives.
     */
    private void initialTmpTurn() {
        // A hold made before stepping back is not this one, so tmpId waits for this reply.
        tmpId = 0;
        MosiReq jsonObjectRequest = new MosiReq(Request.Method.POST, Configs.tmpTurn, response -> {
            try {
                String newResponse = Configs.getResponseClear(response);
                JSONObject object = new JSONObject(newResponse);
                if (object.has("id")) {
                    tmpId = object.getLong("id");
                } else {
                    Configs.showToast("متاسفانه نوبت گرفته شده", this);
                    onBackPressed();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Configs.showToast("خطایی پیش آمده", this);
                onBackPressed();
            }
        }, error -> {
            new ErrorHandler(TurnsGivingActivity.this, error);
            Configs.showToast("خطایی پیش آمده", this);
            onBackPressed();
        }) {
            @Override
            public byte[] getBody() {
                Map<String, String> params = new HashMap<>();
                params.put("turn_type_id", String.valueOf(enterTurnInfoFragment.getTurnInfo().getSelectedTurnType().getId()));
                // Read when Volley builds the body. The step-0 check guarantees the hour was
                // non-null when this request was queued.
                params.put("start_time", String.valueOf(EnterTurnInfoFragment.calendarHour.getTimestamp()));
                params.put("doctor_id", String.valueOf(doctor_id));
                params.put("user_application_id", String.valueOf(AppPreferencesHelper.getInstance(TurnsGivingActivity.this).getUserId()));
                // When doctorNotFound is set, "0" is sent instead of reading the selected doctor.
                if (!EnterTurnInfoFragment.doctorNotFound) {
                    params.put("clinicDoctor", String.valueOf(enterTurnInfoFragment.getTurnInfo().getSelectedDoctor().getCilinicDoctor()));
                } else {
                    params.put("clinicDoctor", "0");
                }
                return Configs.EN(new JSONObject(params).toString()).getBytes();
            }
        };
        AppController.getInstance(getApplicationContext()).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Final save of the held turn. The server answers with either the plain strings "limit" or
     * "time over", which end the activity, or a JSON body. The statics are reset after finish()
     * because finish does not stop the rest of the callback from running.
     */
    private void getTurn() {
        MosiReq jsonObjectRequest = new MosiReq(Request.Method.POST, Configs.saveTurn, response -> {
            String newResponse = Configs.getResponseClear(response);
            if (newResponse.equals("limit")) {
                Configs.showToast("شما حداکثر تعداد نوبت قابل دریافت از این دکتر را گرفته اید", this);
                finish();
                EnterTurnInfoFragment.calendarHour = null;
                EnterTurnInfoFragment.doctorNotFound = false;
                waitingDialog.dismiss();
            } else if (newResponse.equals("time over")) {
                Configs.showToast("متاسفانه زمان دریافت نوبت به اتمام رسیده لطفا دوباره تلاش کنید", this);
                finish();
                EnterTurnInfoFragment.calendarHour = null;
                EnterTurnInfoFragment.doctorNotFound = false;
                waitingDialog.dismiss();
            } else {
                // For a turn change, the id of the saved turn is passed to deleteTurn along with
                // the old turn id. If that id cannot be parsed, the activity closes.
                if (changeTurnId != 0) {
                    try {
                        JSONObject object = new JSONObject(newResponse);
                        if (object.has("id")) {
                            deleteTurn(object.getString("id"), changeTurnId);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Configs.showToast("خطایی رخ داده لطفا دوباره تلاش کنید", this);
                        waitingDialog.dismiss();
                        finish();
                        EnterTurnInfoFragment.calendarHour = null;
                        EnterTurnInfoFragment.doctorNotFound = false;
                    }
                } else {
                    ImageView three_icon = findViewById(R.id.three_icon);
                    three_icon.setImageResource(R.drawable.check_circle);
                    // The raw response is passed on so the dialog can pull the tracking number
                    // from it after dismissal.
                    showSuccessDialog(newResponse);
                    AppController.logEvent(Event.FinalGetTurn, this);
                }
            }
        }, error -> {
            // A network error only dismisses the waiting dialog. Step stays 2, so Next can try the
            // save again.
            new ErrorHandler(TurnsGivingActivity.this, error);
            waitingDialog.dismiss();
            Configs.showToast("خطایی رخ داده", this);
        }) {
            @Override
            public byte[] getBody() {
                Map<String, String> params = new HashMap<>();
                params.put("send_sms", "1");
                params.put("tmp_id", String.valueOf(tmpId));
                params.put("doctor_id", String.valueOf(doctor_id));
                params.put("limitation", String.valueOf(limitStatus));
                params.put("user_application_id", String.valueOf(turnSetting.getUser().getId()));
                params.put("national_code", turnSetting.getUser().getNationalCode());
                params.put("mobile", turnSetting.getUser().getMobile());
                params.put("first_name", turnSetting.getUser().getName());
                params.put("last_name", turnSetting.getUser().getFamily());
                params.put("gender", String.valueOf(turnSetting.getUser().getGender()));

                return Configs.EN(new JSONObject(params).toString()).getBytes();
            }
        };
        AppController.getInstance(getApplicationContext()).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Not cancelable, so closing it goes through the dismiss path. 500 ms after dismissal it sets
     * MainActivity.goToTurns, stores the tracking number if present, and finishes. A parse failure
     * takes the same path but skips the tracking number.
     */
    private void showSuccessDialog(final String response) {
        SuccessDialog successDialog = new SuccessDialog(this, "نوبت شما با موفقیت ثبت شد");
        successDialog.setCancelable(false);
        successDialog.show();
        successDialog.setOnDismissListener(dialog -> new Handler().postDelayed(() -> {
            try {
                JSONObject object = new JSONObject(response);
                if (object.has("tracking_number")) {
                    MainActivity.lastTurnTrackingNumber = object.getString("tracking_number");
                }
                MainActivity.goToTurns = true;
                finish();
                EnterTurnInfoFragment.calendarHour = null;
                EnterTurnInfoFragment.doctorNotFound = false;
                waitingDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
                MainActivity.goToTurns = true;
                finish();
                EnterTurnInfoFragment.calendarHour = null;
                EnterTurnInfoFragment.doctorNotFound = false;
                waitingDialog.dismiss();
            }
        }, 500));
    }

    public int getStep() {
        return step;
    }

    /**
     * Changes step without updating the header or indicator.
     */
    public void setStep(int step) {
        this.step = step;
    }

    public int getDoctor_id() {
        return doctor_id;
    }

    /**
     * GET clientTurnSetting/doctor_id. turnSetting is created before parsing, so even a malformed
     * reply leaves it non-null and lets step 0 continue without rule texts. A network error leaves
     * it null, and step 0 keeps asking the user to wait.
     */
    private void getTurnRules() {
        MosiReq jsonObjectRequest = new MosiReq(Request.Method.GET, Configs.clientTurnSetting + "/" + getDoctor_id(), response -> {
            String newResponse = Configs.getResponseClear(response);
            turnSetting = new TurnSetting();
            try {
                JSONObject object = new JSONObject(newResponse);
                object = new JSONObject(object.getString("response"));
                if (object.has("rule_text1")) {
                    turnSetting.setRule1(object.getString("rule_text1"));
                }
                if (object.has("rule_text2")) {
                    turnSetting.setRule2(object.getString("rule_text2"));
                }
                if (object.has("calendar_error_message")) {
                    turnSetting.setCalendarErrorMessage(object.getString("calendar_error_message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> new ErrorHandler(TurnsGivingActivity.this, error));
        AppController.getInstance(getApplicationContext()).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * DELETE of the old turn at turn/turnId, sending newTurnId in the query and tmpId as
     * "newTurnID" in a body that is not passed through Configs.EN. On success it shows a dialog
     * and finishes 500 ms after dismissal. On error it shows a toast and finishes at once.
     */
    private void deleteTurn(String newTurnId, final int turnId) {
        MosiReq jsonObjectRequest = new MosiReq(Request.Method.DELETE, Configs.turn + "/" + turnId + "?newTurnID=" + newTurnId, response -> {
            AppController.logEvent(Event.ChangeTurn, this);
            waitingDialog.dismiss();
            SuccessDialog successDialog = new SuccessDialog(this, "نوبت با موفقیت جابجا شد");
            successDialog.setCancelable(false);
            successDialog.show();
            successDialog.setOnDismissListener(dialog -> new Handler().postDelayed(() -> {
                finish();
                EnterTurnInfoFragment.calendarHour = null;
                EnterTurnInfoFragment.doctorNotFound = false;
            }, 500));
        }, error -> {
            new ErrorHandler(TurnsGivingActivity.this, error);
            Configs.showToast("امکان جابجایی نوبت وجود ندارد", this);
            waitingDialog.dismiss();
            finish();
            EnterTurnInfoFragment.calendarHour = null;
            EnterTurnInfoFragment.doctorNotFound = false;
        }) {
            @Override
            public byte[] getBody() {
                Map<String, String> params = new HashMap<>();
                params.put("newTurnID", String.valueOf(tmpId));
                return new JSONObject(params).toString().getBytes();
            }
        };
        AppController.getInstance(getApplicationContext()).addToRequestQueue(jsonObjectRequest);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // backFromPayment is cleared only when the status reply fails to parse, so after a normal
        // reply every later resume queries the status again.
        if (backFromPayment) {
            getTmpTurnStatus();
        }
    }

    /**
     * GET turnPaymentStatus/tmpId. A "turn_id" in the unwrapped reply means the payment produced a
     * turn, so the activity finishes. Otherwise a failure toast is shown and step stays 2, so Next
     * opens the payment page again.
     */
    private void getTmpTurnStatus() {
        MosiReq jsonObjectRequest = new MosiReq(Request.Method.GET, Configs.turnPaymentStatus + "/" + tmpId, response -> {
            String newResponse = Configs.getResponseClear(response);
            try {
                JSONObject object = new JSONObject(newResponse);
                object = new JSONObject(object.getString("response"));
                if (object.has("turn_id")) {
                    Configs.showToast("نوبت شما با موفقیت ثبت شد", this);
                    MainActivity.goToTurns = true;
                    finish();
                    EnterTurnInfoFragment.calendarHour = null;
                    EnterTurnInfoFragment.doctorNotFound = false;
                } else {
                    Configs.showToast("متاسفانه تراکنش ناموفق بوده است دوباره تلاش کنید", this);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                backFromPayment = false;
                Configs.showToast("خطایی در پرداخت رخ داده لطفا دوباره تلاش کنید", this);
            }
        }, error -> new ErrorHandler(TurnsGivingActivity.this, error));
        AppController.getInstance(this).addToRequestQueue(jsonObjectRequest);
    }

    public TurnSetting getTurnSetting() {
        return turnSetting;
    }

    /**
     * Exposes the Next card, so code holding this activity can read it or trigger the current
     * step's action with callOnClick.
     */
    public CardView getNext() {
        return next;
    }

}
