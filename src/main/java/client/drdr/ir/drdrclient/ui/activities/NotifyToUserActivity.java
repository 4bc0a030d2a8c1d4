/*
 * Shows a screen with a card that opens NotifyToUserDialog for the doctor id passed as the
 * "doctor_id" intent extra, using the shared MainActivity.client.
 */
package client.drdr.ir.drdrclient.ui.activities;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import client.drdr.ir.drdrclient.R;
import client.drdr.ir.drdrclient.ui.alertDialogs.NotifyToUserDialog;

public class NotifyToUserActivity extends AppCompatActivity {

    private int doctorId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify_to_user);
        initActionListener();
        // This runs after the listeners are set, which still works because the click lambda reads
        // doctorId when tapped. A missing extra gives 0.
        doctorId = getIntent().getIntExtra("doctor_id", 0);
    }

    // inisialize action listener for View Controllers
    private void initActionListener() {
        CardView card = (CardView) findViewById(R.id.notif);
        card.setOnClickListener(view -> {
            // show dialog to send a notification to the user
            NotifyToUserDialog alertDialog = new NotifyToUserDialog(this, MainActivity.client, doctorId);
            alertDialog.show();
        });
        ImageView back = (ImageView) findViewById(R.id.back);
        RelativeLayout ad = (RelativeLayout) findViewById(R.id.ad);
        back.setOnClickListener(view -> {
            onBackPressed();
        });

        // consume clicks on the ad area
        ad.setOnClickListener(view -> {

        });
    }
}
