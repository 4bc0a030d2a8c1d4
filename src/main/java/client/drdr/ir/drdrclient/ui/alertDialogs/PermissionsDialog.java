/*
 * Tapping the card dismisses the dialog, and the dismiss override then starts the permission step
 * chosen by whether a message was given. Since cancelling a dialog also dismisses it, the step
 * runs as well when the dialog is closed by back or an outside tap. Both requests use request code
 * 999, and their results go to the host activity's onRequestPermissionsResult, not to this dialog.
 */
package client.drdr.ir.drdrclient.ui.alertDialogs;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import client.drdr.ir.drdrclient.R;
import client.drdr.ir.drdrclient.ui.activities.EnterActivity;

/**
 * Notice dialog whose dismissal starts a permission request. With a message, storage permissions
 * are requested; without one, phone state and related permissions are requested and then the
 * device id is read where Android still gives it.
 */
public class PermissionsDialog extends Dialog
{
    private Activity activity;
    /**
     * A null msg selects the phone-state path; only the two-argument constructor sets it.
     */
    private String msg;

    public PermissionsDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public PermissionsDialog(String msg,Activity activity) {
        super(activity);
        this.activity = activity;
        this.msg=msg;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.permissions_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().getAttributes().windowAnimations = R.style.selectDialogAnimation;
        final CardView card=(CardView)findViewById(R.id.card);
        card.setOnClickListener((View v)->dismiss());
        // A given message replaces the layout's title text; otherwise the layout's own text stays.
        if(msg!=null)
            ((TextView)findViewById(R.id.alert_title)).setText(msg);
    }

    @Override
    public void dismiss() {
        // super.dismiss runs first, so the dialog is already closing when the system permission
        // prompt appears.
        super.dismiss();
        if(msg!=null)
            storagePermission();
        else
            imei();
    }

    /**
     * From API 23 on, both storage permissions are requested when either is missing. For example,
     * read granted but write denied still requests both. Below API 23 nothing happens, since
     * permissions are granted at install there.
     */
    private void storagePermission()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if (activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                        999);
        }
    }

    /**
     * The eight permissions are checked together. If any one is missing, all eight are requested
     * and no id is read in this call. Only a call that finds all of them granted reads the id.
     */
    @SuppressLint("HardwareIds")
    private void imei()
    {
        TelephonyManager telephonyManager;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if (activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
                    || activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || activity.checkSelfPermission(Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED
                    || activity.checkSelfPermission(Manifest.permission.WAKE_LOCK) != PackageManager.PERMISSION_GRANTED
                    || activity.checkSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED
                    || activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    || activity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                    activity.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.INTERNET, Manifest.permission.WAKE_LOCK, Manifest.permission.ACCESS_NETWORK_STATE,
                                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},999);
            else
            {
                telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
                // If no telephony service is returned, or on Android 10 and later, which give the
                // device id to no ordinary app, EnterActivity.deviceid keeps whatever value it had
                // before.
                if (telephonyManager != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
                    EnterActivity.deviceid = telephonyManager.getDeviceId();
            }
        } else
        {
            // Before API 23 permissions are granted at install, so the id is read without a check.
            telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null)
                EnterActivity.deviceid = telephonyManager.getDeviceId();
        }
    }
}
