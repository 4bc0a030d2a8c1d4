/*
 * Feedback screen: the back icon acts as the back button, and tapping the bottom bar sends the
 * typed text. addFeedback checks connectivity and a minimum length of two characters, shows a
 * LoadingDialog, and posts the user id and text as JSON passed through Configs.EN. The dialog is
 * dismissed on success, which also closes the screen, and on error, which leaves the screen open
 * for another try.
 */
package client.drdr.ir.drdrclient.ui.activities;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import client.drdr.ir.drdrclient.R;
import client.drdr.ir.drdrclient.configs.Configs;
import client.drdr.ir.drdrclient.controllers.AppController;
import client.drdr.ir.drdrclient.controllers.AppPreferencesHelper;
import client.drdr.ir.drdrclient.controllers.ErrorHandler;
import client.drdr.ir.drdrclient.controllers.MosiReq;
import client.drdr.ir.drdrclient.ui.alertDialogs.LoadingDialog;

import com.android.volley.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FeedbackActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initAL();
    }

    private void initAL() {
        ImageView backImage = (ImageView) findViewById(R.id.back);
        backImage.setOnClickListener(v -> {
            FeedbackActivity.this.onBackPressed();
        });
        RelativeLayout bottomBar = (RelativeLayout) findViewById(R.id.bottomBar);
        bottomBar.setOnClickListener(v -> {
            addFeedback();
        });
    }

    private void addFeedback() {
        if (!Configs.netIsConnect(FeedbackActivity.this, 1)) {
            return;
        }
        EditText feedback_tv = (EditText) findViewById(R.id.feedback);

        // Text of 0 or 1 characters, for example "a", is rejected with a toast and nothing is
        // sent.
        if (feedback_tv.getText().toString().length() < 2) {
            Configs.showToast("لطفا متن بازخورد خود را وارد کنید", this);
            return;
        }
        LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        MosiReq mosiReq = new MosiReq(Request.Method.POST, Configs.addFeedback,
                (response) -> {
                    System.out.println("addFeedback " + Configs.getResponseClear(response));
                    loadingDialog.dismiss();
                    Configs.showToast("نظر شما با موفقیت ثبت شد از شما ممنونیم :)", FeedbackActivity.this);
                    FeedbackActivity.this.finish();
                }, (error) -> {
            new ErrorHandler(FeedbackActivity.this, error);
            Configs.showToast("خطایی رخ داده است", FeedbackActivity.this);

            loadingDialog.dismiss();
        }) {
            @Override
            public byte[] getBody() {
                Map<String, String> params = new HashMap<>();
                params.put("userApp", "" + AppPreferencesHelper.getInstance(FeedbackActivity.this).getUserId());
                params.put("text", feedback_tv.getText().toString());
                System.out.println("ADF " + new JSONObject(params).toString());
                // The JSON string is passed through Configs.EN and sent as bytes in the platform
                // default charset.
                return Configs.EN(new JSONObject(params).toString()).getBytes();

            }
        };

        AppController.getInstance(FeedbackActivity.this).
                addToRequestQueue(mosiReq);
    }
}
