/*
 * A full-screen rules sheet shown from TurnsGivingActivity. It renders the first rule text from
 * the activity's turn setting as HTML and shows a back icon after a delay. The accept card logs
 * the event, marks the rules accepted, closes the sheet and re-clicks the activity's next control.
 * The back icon and the back key both hide the icon and then close the sheet after 250 ms.
 */
package client.drdr.ir.drdrclient.ui.alertDialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import client.drdr.ir.drdrclient.R;
import client.drdr.ir.drdrclient.controllers.AppController;
import client.drdr.ir.drdrclient.enums.Event;
import client.drdr.ir.drdrclient.ui.activities.TurnsGivingActivity;

public class ShowRulesDialog extends Dialog {

    private TurnsGivingActivity activity;

    public ShowRulesDialog(TurnsGivingActivity activity) {
        super(activity, R.style.FullScreenDialogStyle);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().getAttributes().windowAnimations = R.style.bottomSheetDialogAnimation;
        setContentView(R.layout.show_rules_dialog);

        ImageView imageView = findViewById(R.id.back);
        // Hiding the icon first means it is gone while the sheet closes 250 ms later.
        imageView.setOnClickListener(v -> {
            imageView.setVisibility(View.INVISIBLE);
            new Handler().postDelayed(this::dismiss, 250);
        });

        TextView row2_description = findViewById(R.id.row2_description);

        // With no turn setting or no rule text, the description keeps its layout text.
        if(activity.getTurnSetting() != null && activity.getTurnSetting().getRule1() != null) {
            row2_description.setText(Html.fromHtml(activity.getTurnSetting().getRule1()));
        }

        CardView next = findViewById(R.id.next);
        next.setOnClickListener(v -> {
            imageView.setVisibility(View.INVISIBLE);
            new Handler().postDelayed(() -> {
                AppController.logEvent(Event.AcceptRules, activity);

                // Acceptance is recorded before the sheet closes and before the next control is
                // clicked again, so that click runs with the flag already set.
                activity.getTurnSetting().setAcceptedRules(true);
                this.dismiss();
                activity.getNext().performClick();
            }, 250);
        });

        // The back icon becomes visible 500 ms after the sheet is created.
        new Handler().postDelayed(() -> imageView.setVisibility(View.VISIBLE), 500);
    }

    @Override
    public void onBackPressed() {
        ImageView imageView = findViewById(R.id.back);
        imageView.setVisibility(View.INVISIBLE);
        // The default back handling, which closes the dialog, is delayed 250 ms after the icon is
        // hidden, matching the back icon's click.
        new Handler().postDelayed(super::onBackPressed, 250);
    }

}
