/*
 * Lets the user suggest a doctor by filling in a form and posting it to the server. Proficiency
 * comes from a select dialog that is read back through the static selectItem when the dialog
 * closes. Province and city come from a second dialog through the public static selectedProvince
 * and selectedCity. Tapping the bottom bar checks the network, hides the keyboard and validates
 * the fields before sendDoctorInfo runs. sendDoctorInfo reads the fields again when Volley asks
 * for the request body, shows a waiting dialog while the request runs, and closes the screen on
 * success.
 */
package client.drdr.ir.drdrclient.ui.activities;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import client.drdr.ir.drdrclient.R;
import client.drdr.ir.drdrclient.configs.Configs;
import client.drdr.ir.drdrclient.controllers.AppController;
import client.drdr.ir.drdrclient.controllers.AppPreferencesHelper;
import client.drdr.ir.drdrclient.controllers.ErrorHandler;
import client.drdr.ir.drdrclient.controllers.MosiReq;
import client.drdr.ir.drdrclient.models.SelectItem;
import client.drdr.ir.drdrclient.ui.alertDialogs.NormalSelectItemDialog;
import client.drdr.ir.drdrclient.ui.alertDialogs.SelectItemDialog;
import client.drdr.ir.drdrclient.ui.alertDialogs.WaitingDialog;
import client.drdr.ir.drdrclient.ui.fragments.mainPageFragments.HomeFragment;

import com.android.volley.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class IntroDoctorActivity extends AppCompatActivity {

    private TextView location;
    /**
     * Static fields outlive the activity instance and can be set from other classes. selectItem is
     * the chosen proficiency, whose id is posted as proficiency_id. selectedProvince and
     * selectedCity are posted only when both are set.
     */
    public static SelectItem selectedCity = null, selectedProvince = null, selectItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro_doctor_activity);
        // Cleared on every creation so that a province or city picked on an earlier visit is not
        // sent with a new form; selectItem is not cleared here.
        selectedCity = null;
        selectedProvince = null;
        initialActionListener();
    }

    // inisialize action listener for View Controllers
    private void initialActionListener() {
        EditText firstName = (EditText) findViewById(R.id.text1);
        EditText lastName = (EditText) findViewById(R.id.text2);
        TextView proficiency = (TextView) findViewById(R.id.text3);
        EditText tel = (EditText) findViewById(R.id.text4);
        TextView job = (TextView) findViewById(R.id.text6);
        proficiency.setOnClickListener(view -> {
            // After the dialog closes, the proficiency label shows the title of selectItem if one
            // is set. If selectItem is null the label keeps its old text, so the length check
            // below can still fail.
            NormalSelectItemDialog dialog = new NormalSelectItemDialog(null, 5, this, HomeFragment.proficiency, "انتخاب تخصص", null);
            dialog.show();
            dialog.setOnDismissListener(dialog1 -> {
                if (selectItem != null){
                    proficiency.setText(selectItem.getTitle());
                }
            });
        });
        location = (TextView) findViewById(R.id.location);
        // show a dialog to select the doctor's province
        location.setOnClickListener(view -> {
            // This dialog gets no dismiss listener here; getLocation is public, so the location
            // text can be updated from outside this class.
            SelectItemDialog customAlert = new SelectItemDialog(15, this, HomeFragment.province, "انتخاب استان");
            customAlert.show();
        });

        ImageView back = (ImageView) findViewById(R.id.back);
        RelativeLayout rel_send = (RelativeLayout) findViewById(R.id.bottomBar);

        back.setOnClickListener(view -> {
            onBackPressed();
        });

        rel_send.setOnClickListener(view -> {
            // If there is no network nothing happens here; the keyboard stays up and no validation
            // runs.
            if (!Configs.netIsConnect(this, 1))
                return;
            View view1 = getCurrentFocus();
            if (view1 != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // hide keyboard
                if (imm != null) {
                    imm.hideSoftInputFromWindow(view1.getWindowToken(), 0);
                }
            }
            // check all fields are complete
            if (firstName.getText().toString().length() >= 2 && lastName.getText().toString().length() >= 2
                    && proficiency.getText().toString().length() >= 2 && tel.getText().toString().length() >= 4) {
                // Taken when the names and the proficiency have two or more characters and the
                // phone number four or more. On this path province and city are not required.
                sendDoctorInfo();
            } else {
                // The fields are checked in form order and only the first short one is reported.
                // For example, first name "Ali", last name "Ro", a chosen proficiency and tel
                // "123" pass three checks and stop at the tel toast, because 3 is less than 4.
                if (firstName.getText().toString().length() >= 2) {
                    if (lastName.getText().toString().length() >= 2) {
                        if (proficiency.getText().toString().length() >= 2) {
                            if (tel.getText().toString().length() >= 4) {
                                    if (selectedProvince == null || selectedCity == null) {
                                        Configs.showToast("لطفا شهر و استان پزشک را انتخاب کنید", this);
                                    } else {
                                        sendDoctorInfo();
                                    }
                            } else {
                                Configs.showToast("لطفا شماره تماس را به درستی کامل کنید", this);
                            }
                        } else {
                            Configs.showToast("لطفا تخصص را به درستی کامل کنید", this);
                        }
                    } else {
                        Configs.showToast("لطفا نام خانوادگی پزشک را به درستی کامل کنید", this);
                    }
                } else {
                    Configs.showToast("لطفا نام پزشک را به درستی کامل کنید", this);
                }
            }
        });
    }

    // send doctor info to server
    private void sendDoctorInfo() {
        // Both the success and the error listener dismiss the dialog, so it never stays on screen
        // after a response.
        WaitingDialog dialog = new WaitingDialog(this);
        dialog.show();

        // request to server
        MosiReq req = new MosiReq(Request.Method.POST, Configs.clientIntroduceDoctor, response -> {
            dialog.dismiss();
            Configs.showToast("اطلاعات با موفقیت ارسال شد\nاز همکاری شما سپاسگزاریم :)", this);
            // The success toast is shown first, and onBackPressed is posted to run 500 ms later,
            // which leaves the screen.
            new Handler().postDelayed(this::onBackPressed, 500);
        }, error -> {
            // The error goes to ErrorHandler and is logged. The form stays open so that the user
            // can send it again.
            new ErrorHandler(this, error);
            error.printStackTrace();

            dialog.dismiss();
            Configs.showToast("دوباره تلاش کنید", this);

        }) {
            @Override
            public byte[] getBody() {
                // The views are looked up again when the body is built, so the values sent are the
                // field contents at the time the request is sent. The body is a JSON object of
                // string values passed through Configs.EN before it is turned into bytes.
                EditText firstName = (EditText) findViewById(R.id.text1);
                EditText lastName = (EditText) findViewById(R.id.text2);
                EditText tel = (EditText) findViewById(R.id.text4);

                Map<String, String> params = new HashMap<>();
                params.put("user_id", String.valueOf(AppPreferencesHelper.getInstance(IntroDoctorActivity.this).getUserId()));
                params.put("first_name", firstName.getText().toString());
                params.put("last_name", lastName.getText().toString());
                params.put("tel", tel.getText().toString());
                params.put("proficiency_id", String.valueOf(selectItem.getId()));
                // Both location ids are added together or not at all; a province picked with no
                // city sends neither.
                if (selectedProvince != null && selectedCity != null) {
                    params.put("province_id", String.valueOf(selectedProvince.getId()));
                    params.put("city_id", String.valueOf(selectedCity.getId()));
                }

                JSONObject jsonObject = new JSONObject(params);
                return Configs.EN(jsonObject.toString()).getBytes();
            }
        };

        // run req
        AppController.getInstance(IntroDoctorActivity.this).addToRequestQueue(req);
    }

    public TextView getLocation() {
        return location;
    }
}
