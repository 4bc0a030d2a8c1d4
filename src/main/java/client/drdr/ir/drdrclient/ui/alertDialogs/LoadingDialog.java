/*
 * A bare progress dialog: the constructor only passes the Activity to Dialog, and onCreate sets up
 * an untitled, transparent window with the loading layout. The back key can still cancel it, since
 * only outside touches are blocked.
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
 * Loading progress shown while a list or a request is loading. The same instance may be shown,
 * hidden and shown again; a touch outside does not close it.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.loading_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(false);
    }
}
