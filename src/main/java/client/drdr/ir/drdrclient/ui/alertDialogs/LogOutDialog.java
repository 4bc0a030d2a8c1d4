/*
 * Confirms sign-out. The "no" button just closes the dialog. "Yes" logs an ExitAccount event,
 * closes the dialog, deletes the stored user id, finishes the host activity and opens
 * EnterActivity. Every step of the sign-out uses the host activity passed to the constructor.
 */
package client.drdr.ir.drdrclient.ui.alertDialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import client.drdr.ir.drdrclient.R;
import client.drdr.ir.drdrclient.controllers.AppController;
import client.drdr.ir.drdrclient.enums.Event;
import client.drdr.ir.drdrclient.ui.activities.EnterActivity;
import client.drdr.ir.drdrclient.utils.view.StateButton;

public class LogOutDialog extends Dialog {
    private Activity activity;

    public LogOutDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.log_out_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().getAttributes().windowAnimations = R.style.selectDialogAnimation;
        StateButton no=(StateButton)findViewById(R.id.no);
        StateButton yes=(StateButton)findViewById(R.id.yes);
        no.setOnClickListener((View view)-> onBackPressed() );
        yes.setOnClickListener((View view)->
        {
            // The event is logged before the user id is removed below, so it happens while the
            // account is still stored.
            AppController.logEvent(Event.ExitAccount,activity);
            onBackPressed();
            // apply() writes the change asynchronously. Only the "UserId" key of the "PREFERENCE"
            // file is dropped, and other keys stay.
            activity.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).edit()
                    .remove("UserId").apply();
            activity.finish();
            // finish() above only schedules the host's end, so starting EnterActivity from it
            // afterwards still works; EnterActivity receives EnterMode -1.
            Intent intent = new Intent(activity,EnterActivity.class);
            intent.putExtra("EnterMode",-1);
            activity.startActivity(intent);
            System.gc();
        });
    }
}
