/*
 * A single-button dialog whose button starts an ACTION_VIEW Intent. The update link is read from
 * MainActivity.appVersion when the button is tapped, not when the dialog is built, so appVersion
 * must already be set by then.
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

/**
 * Update prompt the user cannot skip: it is never cancelable and its only button opens the
 * update link.
 */
public class ForceUpdateDialog extends Dialog {
    private Activity activity;

    public ForceUpdateDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.force_update_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().getAttributes().windowAnimations = R.style.selectDialogAnimation;
        // setCancelable(false) blocks both the back key and touches outside the window, so no
        // cancel path exists.
        setCancelable(false);
        final CardView yes = (CardView) findViewById(R.id.yes);
        yes.setOnClickListener((View v) ->
        {
            // The dialog stays open after opening the link, like OptionalUpdateDialog.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(MainActivity.appVersion.getUpdate_link()));
            activity.startActivity(intent);
        });
    }
}
