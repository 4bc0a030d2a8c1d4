/*
 * Shows a dialog of five sort options for the doctor list and marks the one whose code is stored
 * in the static HomeFragment.sort. Each option first checks connectivity through
 * Configs.netIsConnect and stops if that returns false. Otherwise changeStatus writes the new code
 * into HomeFragment.sort and restyles the rows, the fragment is asked to reload through
 * getDoctorsListLazy, and the dialog closes 200 ms later. changeStatus also runs once at creation,
 * so the highlight matches the stored code. Some choices log an analytics event, and opening the
 * dialog logs EnterSort.
 */
package client.drdr.ir.drdrclient.ui.alertDialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import client.drdr.ir.drdrclient.R;
import client.drdr.ir.drdrclient.configs.Configs;
import client.drdr.ir.drdrclient.controllers.AppController;
import client.drdr.ir.drdrclient.enums.Event;
import client.drdr.ir.drdrclient.ui.fragments.mainPageFragments.HomeFragment;

/**
 * Dialog that both reads and writes HomeFragment.sort. Because that field is static, the chosen
 * code carries over from one instance of this dialog to the next.
 */
public class SortDialog extends Dialog {

    /**
     * Supplies assets and resources, and is the context passed to the connectivity check and to
     * event logging.
     */
    private Activity activity;
    /**
     * Fragment told to reload its doctor list once a new sort code has been stored.
     */
    private HomeFragment homeFragment;

    public SortDialog(Activity activity, HomeFragment homeFragment) {
        super(activity);
        this.activity = activity;
        this.homeFragment = homeFragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.sort_dialog);

        // A transparent window background means only the layout's own drawing shows, without the
        // default dialog frame behind it.
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        // ADJUST_RESIZE shrinks the window when the soft keyboard opens, rather than letting the
        // keyboard cover it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        getWindow().getAttributes().windowAnimations = R.style.selectDialogAnimation;

        final RelativeLayout rl1 = findViewById(R.id.rl1);
        final RelativeLayout rl15 = findViewById(R.id.rl15);
        final RelativeLayout rl2 = findViewById(R.id.rl2);
        final RelativeLayout rl25 = findViewById(R.id.rl25);
        final RelativeLayout rl3 = findViewById(R.id.rl3);

        // Restores the highlight for the stored code. If HomeFragment.sort holds any value other
        // than 0, 1, 3, 15 or 25, no row is marked.
        changeStatus(HomeFragment.sort);

        ImageButton imClose = this.findViewById(R.id.close);
        imClose.setOnClickListener((View v) -> {
            // Closes after a 200 ms delay on the main looper, calling Dialog.dismiss directly
            // rather than going through back handling.
            new Handler(Looper.getMainLooper()).postDelayed(() -> SortDialog.super.dismiss(), 200);
        });

        // sort codes: 1 newest, 0 default, 3 most visited, 15, 25 alphabet
        rl1.setOnClickListener((View v) -> {
            // When the check returns false, the handler returns before touching the stored code,
            // the list or the dialog, so the dialog stays open.
            if (!Configs.netIsConnect(activity, 1))
                return;
            // changeStatus runs before getDoctorsListLazy, so HomeFragment.sort already holds 1
            // when the fragment is asked to reload.
            changeStatus(1);
            AppController.logEvent(Event.SortByNewest, activity);
            homeFragment.getDoctorsListLazy();
            // onBackPressed is deferred by 200 ms so the new highlight stays visible briefly
            // before the dialog goes. new Handler() binds to the current looper, which inside a
            // click callback is the main one.
            new Handler().postDelayed(this::onBackPressed, 200);
        });

        rl2.setOnClickListener((View v) -> {
            if (!Configs.netIsConnect(activity, 1))
                return;
            // The default order logs no analytics event, unlike the newest, most visited and
            // alphabetical choices.
            changeStatus(0);
            homeFragment.getDoctorsListLazy();
            new Handler().postDelayed(this::onBackPressed, 200);
        });

        rl3.setOnClickListener((View v) -> {
            if (!Configs.netIsConnect(activity, 1))
                return;
            // Here the event is logged before changeStatus, while the newest handler logs after
            // it.
            AppController.logEvent(Event.SortByMostVisited, activity);
            changeStatus(3);
            homeFragment.getDoctorsListLazy();
            new Handler().postDelayed(this::onBackPressed, 200);
        });

        rl15.setOnClickListener((View v) -> {
            if (!Configs.netIsConnect(activity, 1))
                return;
            // Code 15 logs no event.
            changeStatus(15);
            homeFragment.getDoctorsListLazy();
            new Handler().postDelayed(this::onBackPressed, 200);
        });

        rl25.setOnClickListener((View v) -> {
            if (!Configs.netIsConnect(activity, 1))
                return;
            AppController.logEvent(Event.SortByAlphabet, activity);
            changeStatus(25);
            homeFragment.getDoctorsListLazy();
            new Handler().postDelayed(this::onBackPressed, 200);
        });

        // Logged on every creation of the dialog, whether or not a choice is then made.
        AppController.logEvent(Event.EnterSort, activity);
    }

    /**
     * Stores status in HomeFragment.sort and restyles the five rows so that exactly that row uses
     * the fontPathM typeface, colorPrimary text and a visible icon. The other rows get fontPathU,
     * darkText and GONE icons. For example, status 15 makes sort15 and ic15 active and leaves the
     * other four inactive. A status outside 0, 1, 3, 15 and 25 matches no case, so neither the
     * field nor the views change.
     */
    private void changeStatus(int status) {
        // Both typefaces are loaded from assets again on every call, with no caching.
        final Typeface tfM = Typeface.createFromAsset(activity.getAssets(), Configs.fontPathM);
        final Typeface tfU = Typeface.createFromAsset(activity.getAssets(), Configs.fontPathU);

        // Views are looked up on each call, so this only works after setContentView has run.
        final TextView sort1 = findViewById(R.id.s1);
        final TextView sort2 = findViewById(R.id.s2);
        final TextView sort3 = findViewById(R.id.s3);
        final TextView sort15 = findViewById(R.id.s15);
        final TextView sort25 = findViewById(R.id.s25);

        final ImageView ic1 = findViewById(R.id.t1);
        final ImageView ic2 = findViewById(R.id.t2);
        final ImageView ic3 = findViewById(R.id.t3);
        final ImageView ic15 = findViewById(R.id.t15);
        final ImageView ic25 = findViewById(R.id.t25);

        switch (status) {
            case 1: {
                HomeFragment.sort = 1;

                sort1.setTypeface(tfM);
                sort1.setTextColor(activity.getResources().getColor(R.color.colorPrimary));

                sort2.setTypeface(tfU);
                sort2.setTextColor(activity.getResources().getColor(R.color.darkText));

                sort3.setTypeface(tfU);
                sort3.setTextColor(activity.getResources().getColor(R.color.darkText));

                sort15.setTypeface(tfU);
                sort15.setTextColor(activity.getResources().getColor(R.color.darkText));

                sort25.setTypeface(tfU);
                sort25.setTextColor(activity.getResources().getColor(R.color.darkText));

                ic1.setVisibility(View.VISIBLE);
                ic2.setVisibility(View.GONE);
                ic3.setVisibility(View.GONE);
                ic15.setVisibility(View.GONE);
                ic25.setVisibility(View.GONE);
            }
            break;
            case 0: {
                HomeFragment.sort = 0;

                sort1.setTypeface(tfU);
                sort1.setTextColor(activity.getResources().getColor(R.color.darkText));

                sort2.setTypeface(tfM);
                sort2.setTextColor(activity.getResources().getColor(R.color.colorPrimary));

                sort3.setTypeface(tfU);
                sort3.setTextColor(activity.getResources().getColor(R.color.darkText));

                sort15.setTypeface(tfU);
                sort15.setTextColor(activity.getResources().getColor(R.color.darkText));

                sort25.setTypeface(tfU);
                sort25.setTextColor(activity.getResources().getColor(R.color.darkText));

                ic1.setVisibility(View.GONE);
                ic2.setVisibility(View.VISIBLE);
                ic3.setVisibility(View.GONE);
                ic15.setVisibility(View.GONE);
                ic25.setVisibility(View.GONE);
            }
            break;
            case 3: {
                HomeFragment.sort = 3;

                sort1.setTypeface(tfU);
                sort1.setTextColor(activity.getResources().getColor(R.color.darkText));

                sort2.setTypeface(tfU);
                sort2.setTextColor(activity.getResources().getColor(R.color.darkText));

                sort3.setTypeface(tfM);
                sort3.setTextColor(activity.getResources().getColor(R.color.colorPrimary));

                sort15.setTypeface(tfU);
                sort15.setTextColor(activity.getResources().getColor(R.color.darkText));

                sort25.setTypeface(tfU);
                sort25.setTextColor(activity.getResources().getColor(R.color.darkText));

                ic1.setVisibility(View.GONE);
                ic2.setVisibility(View.GONE);
                ic3.setVisibility(View.VISIBLE);
                ic15.setVisibility(View.GONE);
                ic25.setVisibility(View.GONE);
            }
            break;
            case 15: {
                HomeFragment.sort = 15;

                sort1.setTypeface(tfU);
                sort1.setTextColor(activity.getResources().getColor(R.color.darkText));

                sort2.setTypeface(tfU);
                sort2.setTextColor(activity.getResources().getColor(R.color.darkText));

                sort3.setTypeface(tfU);
                sort3.setTextColor(activity.getResources().getColor(R.color.darkText));

                sort15.setTypeface(tfM);
                sort15.setTextColor(activity.getResources().getColor(R.color.colorPrimary));

                sort25.setTypeface(tfU);
                sort25.setTextColor(activity.getResources().getColor(R.color.darkText));

                ic1.setVisibility(View.GONE);
                ic2.setVisibility(View.GONE);
                ic3.setVisibility(View.GONE);
                ic15.setVisibility(View.VISIBLE);
                ic25.setVisibility(View.GONE);
            }
            break;
            case 25: {
                HomeFragment.sort = 25;

                sort1.setTypeface(tfU);
                sort1.setTextColor(activity.getResources().getColor(R.color.darkText));

                sort2.setTypeface(tfU);
                sort2.setTextColor(activity.getResources().getColor(R.color.darkText));

                sort3.setTypeface(tfU);
                sort3.setTextColor(activity.getResources().getColor(R.color.darkText));

                sort15.setTypeface(tfU);
                sort15.setTextColor(activity.getResources().getColor(R.color.darkText));

                sort25.setTypeface(tfM);
                sort25.setTextColor(activity.getResources().getColor(R.color.colorPrimary));

                ic1.setVisibility(View.GONE);
                ic2.setVisibility(View.GONE);
                ic3.setVisibility(View.GONE);
                ic15.setVisibility(View.GONE);
                ic25.setVisibility(View.VISIBLE);
            }
            break;
        }
    }
}
