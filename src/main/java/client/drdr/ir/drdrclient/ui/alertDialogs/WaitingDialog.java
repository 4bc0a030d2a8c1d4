/*
 * Same setup as LoadingDialog but with the waiting layout. The back key can still cancel it
 * because setCancelable is never called, so a caller cannot rely on it staying up until its own
 * dismiss.
 */
package client.drdr.ir.drdrclient.ui.alertDialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;

import client.drdr.ir.drdrclient.R;

/**
 * "Please wait" progress shown while a request that saves something runs. The caller dismisses
 * it when the answer arrives; a touch outside does not close it.
 */
public class WaitingDialog extends Dialog {

    public WaitingDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.waiting_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(false);
    }
}
