/*
 * Shows a server-unavailable message as bold and plain lines joined by an HTML break. Its single
 * button only closes this screen, returning to the activity below it in the task, if any.
 */
package client.drdr.ir.drdrclient.ui.activities;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import client.drdr.ir.drdrclient.R;

public class ServerIsUnavailableActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_is_unavailable);
        initialActionListener();
        initialErrorText();
    }

    private void initialActionListener(){
        /**Tryagain button action**/
        CardView tryAgainButton = findViewById(R.id.try_again_card);
        // Only finishes this activity; it does not check the server again.
        tryAgainButton.setOnClickListener(v->{
            finish();
        });

    }

    private void initialErrorText(){
        TextView errorText = findViewById(R.id.error_text);
        errorText.setText(Html.fromHtml("<b>اپلیکیشن به دلیل بروزرسانی در دسترس نمی باشد</b><br />لطفا در ساعات آتی مجددا تلاش کنید"), TextView.BufferType.SPANNABLE);
    }
}
