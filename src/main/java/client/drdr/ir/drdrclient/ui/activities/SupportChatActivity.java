/*
 * Shows the support chat layout and makes its back image act the same as the system back action,
 * with no other behaviour of its own.
 */
package client.drdr.ir.drdrclient.ui.activities;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import client.drdr.ir.drdrclient.R;

public class SupportChatActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support_chat);

        initActionListener();
    }

    private void initActionListener() {
        ImageView back = findViewById(R.id.back);
        back.setOnClickListener(view -> onBackPressed());
    }
}
