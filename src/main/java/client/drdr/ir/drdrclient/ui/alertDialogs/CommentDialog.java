/*
 * A two-button prompt. One button only dismisses. The other dismisses first and then asks the
 * system to open the store listing built from this app's package name. The Activity from the
 * constructor is kept only to start that Intent and to read the package name.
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

import client.drdr.ir.drdrclient.R;
import client.drdr.ir.drdrclient.utils.view.StateButton;

/**
 * Asks the user to rate or comment on the app in the store. MainActivity decides when it shows
 * (its enterAppNumber and getTurn counters); this dialog only opens the store page or closes.
 */
public class CommentDialog extends Dialog {
    private Activity activity;

    public CommentDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.comment_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().getAttributes().windowAnimations = R.style.selectDialogAnimation;
        StateButton no = (StateButton) findViewById(R.id.no);
        StateButton yes = (StateButton) findViewById(R.id.yes);
        no.setOnClickListener((View view) -> dismiss());
        yes.setOnClickListener((View view) ->
        {
            // Dismissing before startActivity means the dialog closes even when no app can take
            // the link and the start fails.
            dismiss();
            // A phone without a store app cannot open the market: link; that is only logged.
            try {
                // Appending getPackageName() to the market details link points at this installed
                // app's own listing, so no package id is written into the code.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }
}
