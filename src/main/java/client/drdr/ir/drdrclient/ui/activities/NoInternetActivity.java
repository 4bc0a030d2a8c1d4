/*
 * Shows a no-internet screen whose try-again card only finishes this activity, returning to
 * whatever screen started it; no connection check is made here.
 */
package client.drdr.ir.drdrclient.ui.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import client.drdr.ir.drdrclient.R;

public class NoInternetActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_internet);
        initialActionListener();
    }

    // inisialize action listener for View Controllers
    private void initialActionListener() {
        CardView try_again_card = (CardView) findViewById(R.id.try_again_card);

        try_again_card.setOnClickListener(view -> finish());
    }
}
