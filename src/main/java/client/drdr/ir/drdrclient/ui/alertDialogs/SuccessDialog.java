/*
 * Shows a titleless dialog with a transparent background whose text view displays the message
 * given to the constructor; its OK button dismisses it.
 */
package client.drdr.ir.drdrclient.ui.alertDialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import client.drdr.ir.drdrclient.R;
import client.drdr.ir.drdrclient.utils.view.StateButton;

public class SuccessDialog extends Dialog {

    private String msg;

    public SuccessDialog(Activity activity, String msg) {
        super(activity);
        this.msg = msg;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, while Android still accepts window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.success_dialog);

        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        getWindow().getAttributes().windowAnimations = R.style.selectDialogAnimation;


        // Cast to StateButton, a project view type; only its click listener is used here.
        final StateButton bok = (StateButton) findViewById(R.id.ok);

        final TextView text = (TextView) findViewById(R.id.alert_title);
        // The message is applied once, during onCreate.
        text.setText(msg);

        bok.setOnClickListener((View v) -> {
            dismiss();
        });

    }

}
