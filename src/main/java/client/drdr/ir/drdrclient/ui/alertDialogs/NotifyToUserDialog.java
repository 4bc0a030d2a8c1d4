/*
 * Lets the user ask to be told when a doctor has open appointments, by the client's mobile, by
 * email, or both. onCreate shows the mobile number and tints each option's label when its checkbox
 * changes. The request button checks the choices before calling requestTurn. requestTurn posts the
 * doctor id, the stored user id and the chosen contacts to Configs.requestTurn through
 * AppController's queue. It shows a progress bar meanwhile and reports the server's answer with a
 * toast.
 */
package client.drdr.ir.drdrclient.ui.alertDialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import client.drdr.ir.drdrclient.R;
import client.drdr.ir.drdrclient.configs.Configs;
import client.drdr.ir.drdrclient.controllers.AppController;
import client.drdr.ir.drdrclient.controllers.AppPreferencesHelper;
import client.drdr.ir.drdrclient.controllers.ErrorHandler;
import client.drdr.ir.drdrclient.controllers.MosiReq;
import client.drdr.ir.drdrclient.models.Client;
import client.drdr.ir.drdrclient.models.SelectItem;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.json.JSONObject;

public class NotifyToUserDialog extends Dialog {
        private Activity activity;
        private SelectItemDialog selectItemDialog;
        public static SelectItem selectedCity ,selectedProvince;
        private WaitingDialog waitingDialog;
        private Client client;
        /**
         * Sent as doctor_id in the request body.
         */
        private int doctorId;

        public NotifyToUserDialog(Activity activity,Client client,int doctorId) {
                super(activity);
                this.activity = activity;
                this.client = client;
                this.doctorId = doctorId;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                setContentView(R.layout.notify_to_user_dialog);
                getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                getWindow().getAttributes().windowAnimations = R.style.selectDialogAnimation;
                TextView t1=(TextView)findViewById(R.id.t1),mob=(TextView)findViewById(R.id.mobile),
                t2=(TextView)findViewById(R.id.t2);
                final EditText e1=(EditText)findViewById(R.id.e1);
                final ImageButton close=(ImageButton)findViewById(R.id.close);
                close.setOnClickListener((View v) -> onBackPressed());
                // The number shown here is the same value sent as "mobile" when c1 is checked.
                mob.setText(client.getMobile());
                final CheckBox c1=(CheckBox)findViewById(R.id.c1),c2=(CheckBox)findViewById(R.id.c2);
                // Each checkbox colours its own label: colorPrimary when checked, textLight when
                // unchecked.
                c1.setOnCheckedChangeListener((compoundButton,isChecked)->{
                        if(isChecked)
                                t1.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
                        else
                                t1.setTextColor(activity.getResources().getColor(R.color.textLight));

                });
                c2.setOnCheckedChangeListener((compoundButton,isChecked)->{
                        if(isChecked)
                                t2.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
                        else
                                t2.setTextColor(activity.getResources().getColor(R.color.textLight));
                });
                final CardView req=(CardView)findViewById(R.id.req);
                req.setOnClickListener((View v)->{

                        // At least one option must be checked; with none, no request is sent.
                        if(!c1.isChecked()&&!c2.isChecked()) {
                                Configs.showToast("لطفا حداقل یکی از روش های اطلاع رسانی را انتخاب کنید",activity);
                                return;
                        }
                        if(c2.isChecked()) {
                                if(e1.getText().toString()==null) {
                                        Configs.showToast("لطفا ایمیل خود را به درستی وارد کنید",activity);
                                        return;
                                }
                                if(e1.getText().toString().length()<6) {
                                        Configs.showToast("لطفا ایمیل خود را به درستی وارد کنید",activity);
                                        return;
                                }
                        }
                        requestTurn();
                });
        }

        private void requestTurn() {
                // The bar is hidden and the dialog dismissed when a response arrives, whether or
                // not it parses. The error listener only hides the bar, so the user may try again.
                MaterialProgressBar bar=(MaterialProgressBar)findViewById(R.id.progressBar);
                bar.setVisibility(View.VISIBLE);
                MosiReq req=new MosiReq(Request.Method.POST, Configs.requestTurn, (String response) -> {
                        String result = Configs.getResponseClear(response);
                        try {
                                // The reply is first passed through Configs.getResponseClear, and
                                // the result is expected to be a JSON object holding another
                                // object under "response".
                                JSONObject jsonObject= new JSONObject(result).getJSONObject("response");
                                boolean showMsg = true;
                                // Only the error value "already exists" switches to the
                                // already-registered toast. No error, or any other error value,
                                // leaves showMsg true and shows the registered toast.
                                if(jsonObject.has("error"))
                                        if(jsonObject.getString("error").equals("already exists")) {
                                                showMsg = false;
                                                Configs.showToast("اطلاع رسانی از نوبت دار شدن این پزشک برای شما ثبت شده است!",activity);
                                        }
                                if(showMsg)Configs.showToast("اطلاع رسانی از نوبت دار شدن این پزشک برای شما ثبت شد",activity);
                        } catch (Exception e) {
                                e.printStackTrace();
                        } finally {
                                bar.setVisibility(View.INVISIBLE);
                                dismiss();
                        }
                }, (VolleyError error) -> {
                        // On a network or server error the dialog stays open. ErrorHandler is
                        // built with the activity and the error, and a generic toast follows.
                        bar.setVisibility(View.INVISIBLE);
                        new ErrorHandler(activity,error);
                        Configs.showToast("خطایی رخ داده است",activity);
                }) {
                        @Override
                        public byte[] getBody() {
                                Map<String, String> params = new HashMap<>();
                                CheckBox c1=(CheckBox)findViewById(R.id.c1),c2=(CheckBox)findViewById(R.id.c2);
                                params.put("doctor_id",String.valueOf(doctorId));
                                // user_applications_id is the user id stored through
                                // AppPreferencesHelper. Keys for mobile and email are added only
                                // for checked options; for example, only c1 checked gives
                                // doctor_id, user_applications_id and mobile.
                                params.put("user_applications_id",String.valueOf(AppPreferencesHelper.getInstance(activity).getUserId()));
                                if(c1.isChecked())params.put("mobile",client.getMobile());
                                if(c2.isChecked()) {
                                        EditText e1=(EditText)findViewById(R.id.e1);
                                        params.put("email",e1.getText().toString());
                                }
                                // The JSON text of the parameters goes through Configs.EN, and the
                                // bytes of its result are sent using the platform's default
                                // charset.
                                return Configs.EN(new JSONObject(params).toString()).getBytes();
                        }
                };
                AppController.getInstance(activity).addToRequestQueue(req);
        }

        @Override
        public void dismiss() {
                super.dismiss();
        }
}
