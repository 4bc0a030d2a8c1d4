/*
 * Offers an optional app update. Back and outside taps cannot close the dialog until the user
 * picks "no". "Yes" opens the update link from MainActivity.appVersion in a viewer app.
 */
package client.drdr.ir.drdrclient.ui.alertDialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.cardview.widget.CardView;

import client.drdr.ir.drdrclient.R;
import client.drdr.ir.drdrclient.ui.activities.MainActivity;

public class OptionalUpdateDialog extends Dialog {
    private Activity activity;

    public OptionalUpdateDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.optional_update_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().getAttributes().windowAnimations = R.style.selectDialogAnimation;
        setCancelable(false);
        final CardView not = (CardView) findViewById(R.id.no), yes = (CardView) findViewById(R.id.yes);
        not.setOnClickListener((View v) -> {
            // Dialog.onBackPressed only closes a cancelable dialog, so cancelling must be allowed
            // first.
            setCancelable(true);
            onBackPressed();
        });
        yes.setOnClickListener((View v) ->
        {
            // MainActivity.appVersion must be loaded before "yes" is tapped. The dialog stays open
            // after the link is opened.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(MainActivity.appVersion.getUpdate_link()));
            activity.startActivity(intent);
        });
    }
}
