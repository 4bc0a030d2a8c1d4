/*
 * Offline screen. Its try-again card checks for an active, connected network; if there is one, it
 * restarts the flow at SplashScreenActivity and closes itself, and otherwise it shows a toast and
 * stays.
 */
package client.drdr.ir.drdrclient.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import client.drdr.ir.drdrclient.R;
import client.drdr.ir.drdrclient.configs.Configs;

public class InternetIsDisconnected extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_internet_is_disconnected);

        initialActionListener();

    }

    private void initialActionListener() {

        CardView try_again_card = (CardView) findViewById(R.id.try_again_card);

        // Each tap checks again, so the user can retry as often as needed without leaving the
        // screen.
        try_again_card.setOnClickListener(v -> {
            if (isNetworkConnected()) {
                // No extras are passed, so the splash screen starts as it would on a fresh launch.
                Intent intent = new Intent(InternetIsDisconnected.this, SplashScreenActivity.class);
                startActivity(intent);
                finish();
            } else {
                Configs.showToast("لطفا اتصال به اینترنت خود را چک کنید", InternetIsDisconnected.this);
            }
        });

    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // An active network counts as connected once it is connected, even without internet access.
        // A missing ConnectivityManager counts as offline.
        return cm != null && cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }

}
