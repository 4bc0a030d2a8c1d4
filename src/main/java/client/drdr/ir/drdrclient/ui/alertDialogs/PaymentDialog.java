/*
 * Asks the user to confirm a payment for the temporary turn described by PaymentInfo, and "no"
 * closes the dialog. clientIncreaseTmpTime sends a request for that turn and moves on to
 * goToPayment when the reply is "ok". On failure it shows a toast and closes the dialog.
 */
package client.drdr.ir.drdrclient.ui.alertDialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.cardview.widget.CardView;

import client.drdr.ir.drdrclient.R;
import client.drdr.ir.drdrclient.configs.Configs;
import client.drdr.ir.drdrclient.controllers.AppController;
import client.drdr.ir.drdrclient.controllers.ErrorHandler;
import client.drdr.ir.drdrclient.controllers.MosiReq;
import client.drdr.ir.drdrclient.models.PaymentInfo;

import com.android.volley.Request;
import com.android.volley.VolleyError;

public class PaymentDialog extends Dialog
{
    private Activity activity;
    private PaymentInfo paymentInfo;

    public PaymentDialog(Activity activity,PaymentInfo paymentInfo) {
        super(activity);
        this.activity = activity;
        this.paymentInfo = paymentInfo;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.payment_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().getAttributes().windowAnimations = R.style.selectDialogAnimation;
        final CardView not = (CardView) findViewById(R.id.no), yes = (CardView) findViewById(R.id.yes);
        not.setOnClickListener((View v) -> onBackPressed());
        yes.setOnClickListener((View v) ->
        {
        });
    }

    private void clientIncreaseTmpTime()
    {
       // The turn id is appended as a path segment: for example, tmpTurnId 42 gives
       // Configs.clientIncreaseTmpTime + "/42". The reply is first passed through
       // Configs.getResponseClear.
       MosiReq mosiReq = new MosiReq(Request.Method.GET, Configs.clientIncreaseTmpTime+"/"+paymentInfo.getTmpTurnId(), (String response) -> {
           String result=Configs.getResponseClear(response);
           try {
               // Only "ok" and "turnNotFound" are acted on. Any other reply leaves the dialog open
               // with no message.
               if(result.equals("ok"))
                   goToPayment();
               else if(result.equals("turnNotFound"))
               {
                   Configs.showToast("خطایی پیش آمده دوباره تلاش کنید",activity);
                   onBackPressed();
               }
           } catch (Exception e) {
               e.printStackTrace();
               Configs.showToast("خطایی پیش آمده دوباره تلاش کنید",activity);
               onBackPressed();
           }
       }, (VolleyError error) -> {
           new ErrorHandler(activity,error);
           Configs.showToast("خطایی پیش آمده دوباره تلاش کنید",activity);
           onBackPressed();
       });
        // The request queue is fetched with the application context rather than the activity.
        AppController.getInstance(activity.getApplicationContext()).addToRequestQueue(mosiReq);
    }

    private void goToPayment()
    {
    }
}
