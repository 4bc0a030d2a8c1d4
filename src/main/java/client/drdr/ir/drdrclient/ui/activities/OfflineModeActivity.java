/*
 * Screen shown when the app is offline. The try-again card checks the active network and then
 * either restarts at IntroActivity or goes back, depending on the exitStatus intent extra. Another
 * row opens OfflineModeTurnsActivity. checkSupport enables the phone-support row only during
 * certain hours of the day; at other times it hides the call icon and shakes the label when
 * tapped.
 */
package client.drdr.ir.drdrclient.ui.activities;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import client.drdr.ir.drdrclient.R;
import client.drdr.ir.drdrclient.configs.Configs;
import client.drdr.ir.drdrclient.controllers.AppController;
import client.drdr.ir.drdrclient.enums.Event;

import java.text.SimpleDateFormat;

public class OfflineModeActivity extends AppCompatActivity {

    /**
     * A missing extra leaves 0, which is handled the same as 1 by the try-again card: a plain back
     * press.
     */
    private int exitStatus = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_mode);
        exitStatus = getIntent().getIntExtra("exitStatus", 0);
        initAC();
        checkSupport();
    }

    private void initAC() {
        ((CardView) findViewById(R.id.try_again_card)).setOnClickListener(view -> {
            // check internet connection
            ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            // Only checks that the active network is connected, not that the server can be reached.
            boolean connected = cm != null && cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
            if (connected) {
                // select exitStatus and go to its activity
                if (exitStatus == 2) {
                    System.out.println("exitStatus 2 " + exitStatus);
                    Intent i = new Intent(this, IntroActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    finishAffinity();
                } else {
                    System.out.println("exitStatus 1 " + exitStatus);
                    onBackPressed();
                }
            } else {
                Configs.showToast("لطفا اتصال به اینترنت خود را چک کنید", this);
            }
        });

        ((LinearLayout) findViewById(R.id.turns)).setOnClickListener(view -> {
            startActivity(new Intent(this, OfflineModeTurnsActivity.class));
        });
    }

    private void checkSupport() {
        long time = System.currentTimeMillis();
        // The "k" pattern gives the hour of day from 1 to 24, where midnight is 24, not 0.
        SimpleDateFormat format = new SimpleDateFormat("k");
        String dateString = format.format(time);
        System.out.println("timeString " + dateString);

        try {
            int timeNumber = Integer.parseInt(dateString);
            // Only hours 9 through 20 pass. For example, 14:30 gives "14" and enables calling;
            // 21:05 gives "21" and 00:30 gives "24", so both show the disabled state.
            if (timeNumber > 8 && timeNumber < 21) {
                TextView call_text = (TextView) findViewById(R.id.call_text);
                call_text.setText("تماس بگیرید");
                call_text.setTextColor(getResources().getColor(R.color.green));
                ((ImageView) findViewById(R.id.call_ic)).setVisibility(View.VISIBLE);

                ((LinearLayout) findViewById(R.id.call)).setOnClickListener(view -> {
                    AppController.logEvent(Event.PhoneSupport, this);
                    Intent dial_intent = new Intent(Intent.ACTION_DIAL);
                    dial_intent.setData(Uri.parse("tel:02100000000"));
                    startActivity(dial_intent);
                });
            } else {
                TextView call_text = (TextView) findViewById(R.id.call_text);
                call_text.setText("از 9 صبح تا 9 شب");
                call_text.setTextColor(getResources().getColor(R.color.divider));
                ((ImageView) findViewById(R.id.call_ic)).setVisibility(View.GONE);

                ((LinearLayout) findViewById(R.id.call)).setOnClickListener(view -> {
                    // Outside support hours, tapping the row only shakes the label and places no
                    // call.
                    call_text.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
