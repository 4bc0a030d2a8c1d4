/*
 * Shows a filter sheet over the home screen and writes each choice straight into static fields of
 * HomeFragment and into this class's own static row and flag fields, so the choices outlive the
 * dialog and a new instance redraws itself from them. onCreate inflates the layout, then
 * bgAndtextColorSet, initialActionListener and refreshFilters restore the controls from that
 * shared state and wire the listeners. Every change goes through refreshFilters, which shows the
 * delete-all button while any filter is active and the close button otherwise. Tapping the apply
 * card checks the network and, when distance filtering is on, that a location is known, and then
 * calls dismiss, which asks the home fragment to reload its list. The close button dismisses
 * without a reload, and delete-all resets everything and then fires the apply path itself.
 */
package client.drdr.ir.drdrclient.ui.alertDialogs;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.IntentSender;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import client.drdr.ir.drdrclient.R;
import client.drdr.ir.drdrclient.configs.Configs;
import client.drdr.ir.drdrclient.controllers.AppController;
import client.drdr.ir.drdrclient.enums.Event;
import client.drdr.ir.drdrclient.models.SelectItem;
import client.drdr.ir.drdrclient.ui.activities.MainActivity;
import client.drdr.ir.drdrclient.ui.fragments.mainPageFragments.HomeFragment;
import client.drdr.ir.drdrclient.utils.GPSTracker;
import client.drdr.ir.drdrclient.utils.view.StateButton;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.jaygoo.widget.RangeSeekBar;
import com.sevenheaven.iosswitch.ShSwitchView;

import java.util.ArrayList;

public class FilterDialog extends Dialog
{

    /**
     * Host activity, used for resources, the location service, the location-settings prompt and
     * toasts.
     */
    private Activity activity;
    /**
     * Apply card; found in onCreate before initialActionListener attaches its click handler, and
     * clicked again by filtersDeleted.
     */
    private CardView go_card;
    /**
     * Home screen that owns the list; may be null, so every use here is guarded.
     */
    private HomeFragment homeFragment;
    /**
     * Rebuilt on each checkGps call, because checkGps sets it back to null right after starting
     * its settings check.
     */
    private GoogleApiClient googleApiClient;
    /**
     * Selected option per row, from 1 to 3, where 1 is the default "all" choice; static so a
     * reopened dialog shows the same selection. A row's listener maps status 1, 2 and 3 to -1, 0
     * and 1 in its HomeFragment field.
     */
    public static int row1Status = 1;
    public static int row2Status = 1;
    public static int row3Status = 1;

    /**
     * Static flags that feed refreshFilters; this class only ever clears proficiencyFilter and
     * educationFilter, and derives genderFilter and locationFilter from the row statuses.
     */
    public static boolean distanceFilter = false;
    public static boolean turningOnlyFilter = false;
    public static boolean genderFilter = false;
    public static boolean locationFilter = false;
    public static boolean proficiencyFilter = false;
    public static boolean educationFilter = false;

    private Bundle savedInstanceState;
    private boolean endFlag = false;
    private boolean startFlag = false;
    private int reloadTries = 0;

    /**
     * Both set by the apply card just before it dismisses the dialog; getDoctorList is what makes
     * dismiss reload the list, and it stays set for the rest of this instance's life.
     */
    private boolean clickedActionButton = false;
    private boolean getDoctorList = false;

    /**
     * The dialog is themed by the activity's context; homeFragment can be null, which turns off
     * the list reload and the city label update.
     */
    public FilterDialog(Activity activity, HomeFragment homeFragment)
    {
        super(activity);
        this.activity = activity;
        this.homeFragment = homeFragment;
    }

    /**
     * The order matters: go_card has to be found before initialActionListener runs, and
     * refreshFilters runs last so the delete and close buttons match the restored flags.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.filter_dialog);

        this.savedInstanceState = savedInstanceState;

        // A transparent window background, so only the inflated layout is drawn and the default
        // dialog frame is not.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The window resizes when the keyboard opens for the search field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        getWindow().getAttributes().windowAnimations = R.style.selectDialogAnimation;

        // The category block shows only while HomeFragment.selectedCat is exactly 1; any other
        // value hides it.
        LinearLayout ll_cat = findViewById(R.id.ll_cat);
        if (HomeFragment.selectedCat == 1)
        {
            ll_cat.setVisibility(View.VISIBLE);
        }
        else
        {
            ll_cat.setVisibility(View.GONE);
        }

        go_card = findViewById(R.id.go_card);
        bgAndtextColorSet();
        initialActionListener();
        refreshFilters();
    }

    /**
     * Recomputes genderFilter and locationFilter from rows 1 and 2, then treats the dialog as
     * filtered if any of the six flags is set. Example: with row1Status 2 and every other flag
     * false, genderFilter becomes true, so delete_filter shows and close hides. Row 3 is not part
     * of this test.
     */
    public void refreshFilters()
    {
        StateButton delete_filter = (StateButton) findViewById(R.id.delete_filter);
        ImageButton close = (ImageButton) findViewById(R.id.close);
        genderFilter = row1Status != 1;
        locationFilter = row2Status != 1;

        if (!proficiencyFilter && !educationFilter && !genderFilter && !locationFilter && !distanceFilter && !turningOnlyFilter)
        {
            delete_filter.setVisibility(View.GONE);
            close.setVisibility(View.VISIBLE);
        }
        else
        {
            delete_filter.setVisibility(View.VISIBLE);
            close.setVisibility(View.GONE);
        }
    }

    /**
     * Resets every filter, both the HomeFragment selections and this class's statics, and redraws
     * the controls. It ends by clicking go_card, which runs the apply path: because distanceFilter
     * is now false, the location check is skipped, and once the network check passes the dialog
     * dismisses and the list reloads without filters.
     */
    private void filtersDeleted()
    {
        // A distance of 0 means no distance limit; initialActionListener reads it to turn the
        // distance switch off when the dialog opens.
        HomeFragment.distance = 0;
        HomeFragment.selectedEducation = null;
        HomeFragment.selectedProficiency = null;
        // -1 is the "all" value that the row listeners store for status 1, matching the reset of
        // the row statuses below.
        HomeFragment.selectedGender = -1;
        HomeFragment.selectedLocation = -1;
        HomeFragment.selectedWorkshift = -1;
        HomeFragment.turningOnly = false;
        row1Status = 1;
        row2Status = 1;
        row3Status = 1;

        ShSwitchView switch_dis = (ShSwitchView) findViewById(R.id.switch_dis);
        ShSwitchView switch_have_turn = (ShSwitchView) findViewById(R.id.switch_have_turn);
        switch_dis.setOn(false);
        switch_have_turn.setOn(false);

        RangeSeekBar mRangeSeekBar = (RangeSeekBar) findViewById(R.id.seekbar);
        TextView distance_value = (TextView) findViewById(R.id.distance_value);

        EditText edit_text = (EditText) findViewById(R.id.edit_text);
        ImageView search = (ImageView) findViewById(R.id.search);
        // text11 falls back to the province title, not the city, after a reset, and keeps its text
        // while no province is selected.
        String provinceTitle = HomeFragment.selectedProvince != null ? HomeFragment.selectedProvince.getTitle() : null;
        TextView text11 = (TextView) findViewById(R.id.text11);
        TextView text22 = (TextView) findViewById(R.id.text22);
        TextView text33 = (TextView) findViewById(R.id.text33);
        if (provinceTitle != null)
            text11.setText(provinceTitle);
        // Labels for proficiency and education go back to the same text as the extra first entry
        // that the pick lists add.
        text22.setText("همـه");
        text33.setText("همـه");
        proficiencyFilter = false;
        educationFilter = false;
        genderFilter = false;
        locationFilter = false;
        distanceFilter = false;
        turningOnlyFilter = false;
        search.setImageResource(R.drawable.search_gray);
        // The same no-limit text, in dark colour, that the distance switch shows when it is turned
        // off.
        distance_value.setText("نا محدود");
        distance_value.setTextColor(this.activity.getResources().getColor(R.color.darkText));
        mRangeSeekBar.setVisibility(View.GONE);
        edit_text.setText("");

        // Checked again because HomeFragment.selectedCat may have changed since onCreate.
        LinearLayout ll_cat = findViewById(R.id.ll_cat);
        if (HomeFragment.selectedCat == 1)
        {
            ll_cat.setVisibility(View.VISIBLE);
        }
        else
        {
            ll_cat.setVisibility(View.GONE);
        }

        // Redraws the row highlights for the reset statuses; refreshFilters runs inside it and
        // then once more below.
        bgAndtextColorSet();
        refreshFilters();
        go_card.performClick();
    }

    /**
     * Forces the filtered look, with delete shown and close hidden, without reading any flag; the
     * next refreshFilters call can undo it.
     */
    private void filtersEnabled()
    {
        StateButton delete_filter = (StateButton) findViewById(R.id.delete_filter);
        ImageButton close = (ImageButton) findViewById(R.id.close);
        delete_filter.setVisibility(View.VISIBLE);
        close.setVisibility(View.GONE);
    }

    private void setCityAndProvince()
    {
        reloadTries++;
        if (reloadTries < 10)
        {
            if (HomeFragment.selectedProvince == null)
            {
                TextView text11 = (TextView) findViewById(R.id.text11);
                if (MainActivity.client != null && HomeFragment.city != null && HomeFragment.province != null)
                {
                    int countSetCity = 0;
                    SelectItem si_city;
                    for (int i = 0; i < HomeFragment.city.size(); i++)
                    {
                        if (Integer.parseInt(MainActivity.client.getCity_id()) == HomeFragment.city.get(i).getId())
                        {
                            si_city = HomeFragment.city.get(i);
                            text11.setText(si_city.getTitle());
                            HomeFragment.selectedCity = si_city;
                            for (int j = 0; j < HomeFragment.province.size(); j++)
                            {
                                if (HomeFragment.province.get(j).getId() == si_city.getProvinceId())
                                {
                                    HomeFragment.selectedProvince = HomeFragment.province.get(j);
                                    countSetCity++;
                                }
                            }
                        }
                    }
                    if (countSetCity == 0)
                    {
                        new Handler().postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                setCityAndProvince();
                            }
                        }, 500);
                    }
                }
                else
                {
                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            setCityAndProvince();
                        }
                    }, 500);
                }
            }
        }
    }

    /**
     * Restores the controls from HomeFragment state and attaches every listener.
     * HomeFragment.distance is in kilometres, and the slider and its label work in metres, which
     * is why values are multiplied or divided by 1000.
     */
    @SuppressLint("SetTextI18n")
    private void initialActionListener()
    {
        TextView distance_value = (TextView) findViewById(R.id.distance_value);
        RangeSeekBar mRangeSeekBar = (RangeSeekBar) findViewById(R.id.seekbar);
        StateButton delete_filter = (StateButton) findViewById(R.id.delete_filter);
        // Delete-all resets and then applies through filtersDeleted.
        delete_filter.setOnClickListener(v -> {
            filtersDeleted();
        });
        mRangeSeekBar.setThumbPrimaryColor(R.color.colorPrimary);

        if (HomeFragment.distance == 0)
        {
            distance_value.setText("نا محدود");
        }
        else
        {
            // Values under 1 km show as whole metres: 0.75 gives 750 on both the label and the
            // slider. Larger values use two decimals: 2.0 gives "2.00" before the kilometre
            // suffix.
            if (HomeFragment.distance * 1000 < 1000)
            {
                distance_value.setText((int) (HomeFragment.distance * 1000) + " متری");
                mRangeSeekBar.setValue((float) HomeFragment.distance * 1000);
            }
            else
            {
                distance_value.setText(String.format("%.02f", HomeFragment.distance * 1000 / 1000) + " کیلومتری");
                mRangeSeekBar.setValue((float) HomeFragment.distance * 1000);
            }
        }

        ShSwitchView switch_dis = (ShSwitchView) findViewById(R.id.switch_dis);

        ShSwitchView switch_have_turn = (ShSwitchView) findViewById(R.id.switch_have_turn);
        if (HomeFragment.turningOnly)
        {
            switch_have_turn.setOn(true);
        }
        else
        {
            switch_have_turn.setOn(false);
        }

        // A stored distance turns the switch on and shows the slider; a distance of 0 hides the
        // slider and lets refreshFilters pick the buttons. distanceFilter is not set here from the
        // stored distance.
        if (HomeFragment.distance == 0)
        {
            switch_dis.setOn(false);
            mRangeSeekBar.setVisibility(View.GONE);
            refreshFilters();
        }
        else
        {
            filtersEnabled();
            switch_dis.setOn(true);
            mRangeSeekBar.setVisibility(View.VISIBLE);
        }

        // Turning the switch on while both coordinates are 0, which this class treats as no known
        // location, first asks for location settings, then reads a fix if the GPS provider is on,
        // and then tries once more to read a fix directly.
        switch_dis.setOnSwitchStateChangeListener(isOn -> {
            if (isOn)
            {
                filtersEnabled();
                if (HomeFragment.userLat == 0 && HomeFragment.userLong == 0)
                {
                    checkGps();
                    isGPSEnable();
                    getCurrentLocation();
                }
                distanceFilter = true;
                refreshFilters();
                // Turning the switch on stores the 500 m that the slider shows.
                HomeFragment.distance = .5;
                mRangeSeekBar.setVisibility(View.VISIBLE);
                mRangeSeekBar.setValue(500);
                distance_value.setText("500 متری");
                distance_value.setTextColor(this.activity.getResources().getColor(R.color.colorPrimary));
            }
            else
            {
                // Turning the switch off clears the distance back to 0 and hides the slider.
                distanceFilter = false;
                refreshFilters();
                HomeFragment.distance = 0;
                mRangeSeekBar.setVisibility(View.GONE);
                distance_value.setText("نا محدود");
                distance_value.setTextColor(this.activity.getResources().getColor(R.color.darkText));
            }
        });

        // Keeps the local flag and HomeFragment.turningOnly in step, so refreshFilters and the
        // home screen agree.
        switch_have_turn.setOnSwitchStateChangeListener(isOn -> {
            if (isOn)
            {
                filtersEnabled();
                turningOnlyFilter = true;
                HomeFragment.turningOnly = true;
                refreshFilters();
            }
            else
            {
                turningOnlyFilter = false;
                HomeFragment.turningOnly = false;
                refreshFilters();
            }
        });

        // The slider value is in metres and is stored in kilometres. A value of 0 stores 0.5
        // instead, because a distance of 0 would mean no limit while the switch is on. Example:
        // 1500 stores 1.5 and labels "1.50" before the kilometre suffix; 800 stores 0.8 and labels
        // 800 metres.
        mRangeSeekBar.setOnRangeChangedListener((view, min, max, isFromUser) -> {
            if (min == 0)
                HomeFragment.distance = .5;
            else HomeFragment.distance = (double) min / 1000;
            if (min < 1000)
                distance_value.setText((int) min + " متری");
            else
            {
                distance_value.setText(String.format("%.02f", (min / 1000)) + " کیلومتری");
            }
        });

        EditText edit_text = (EditText) findViewById(R.id.edit_text);
        // Apply: does nothing if Configs.netIsConnect reports no connection for mode 1.
        go_card.setOnClickListener(view -> {
            if (!Configs.netIsConnect(this.activity, 1))
            {
                return;
            }

            // A distance filter needs the user's position, so with no known coordinates the dialog
            // stays open and isGPSEnableFinal tries to read a fix and tells the user; the user has
            // to tap apply again.
            if (distanceFilter && (HomeFragment.userLat == 0 && HomeFragment.userLong == 0))
            {
                isGPSEnableFinal();
            }
            else
            {
                // The map fragment's city label shows the selected city, or else the selected
                // province, and is left unchanged when neither is set or the map view is not
                // available.
                clickedActionButton = true;
                if (HomeFragment.selectedCity != null && !(homeFragment == null || homeFragment.getMapFragment().getRootView() == null))
                {
                    ((TextView) homeFragment.getMapFragment().getRootView().findViewById(R.id.city)).setText(HomeFragment.selectedCity.getTitle());
                }
                else if (HomeFragment.selectedProvince != null && !(homeFragment == null || homeFragment.getMapFragment().getRootView() == null))
                {
                    ((TextView) homeFragment.getMapFragment().getRootView().findViewById(R.id.city)).setText(HomeFragment.selectedProvince.getTitle());
                }
                // Setting getDoctorList before dismiss is what makes the overridden dismiss reload
                // the list and log the filter event.
                getDoctorList = true;
                HomeFragment.canOpenFilters = true;
                dismiss();
            }
        });

        RelativeLayout rl_hide1 = (RelativeLayout) findViewById(R.id.rl_hide1);
        RelativeLayout rl_hide2 = (RelativeLayout) findViewById(R.id.rl_hide2);
        RelativeLayout rl_hide3 = (RelativeLayout) findViewById(R.id.rl_hide3);

        rl_hide1.setOnClickListener(view -> {
            // The province picker gets this dialog as an argument, along with the province list
            // and type 3.
            new SelectItemDialog(this.homeFragment, this, 3, activity, HomeFragment.province, "انتخاب استان").show();
        });

        rl_hide2.setOnClickListener(view -> {
            // The pick list gets an extra first entry with 0 values, carrying the same label that
            // text22 shows after a reset, so the user can choose no proficiency filter.
            ArrayList<SelectItem> proficiency = new ArrayList<>();
            proficiency.add(new SelectItem("همـه", 0, 0));
            proficiency.addAll(HomeFragment.proficiency);
            NormalSelectItemDialog normalSelectItemDialog = new NormalSelectItemDialog(this.homeFragment, 2, activity, proficiency, "انتخاب تخصص", this);
            normalSelectItemDialog.show();
        });

        rl_hide3.setOnClickListener(view -> {
            // Built like the proficiency list: an extra first entry, then HomeFragment.education,
            // under type 3.
            ArrayList<SelectItem> education = new ArrayList<>();
            education.add(new SelectItem("همـه", 0, 0));
            education.addAll(HomeFragment.education);
            NormalSelectItemDialog normalSelectItemDialog = new NormalSelectItemDialog(this.homeFragment, 3, activity, education, "انتخاب تحصیلات", this);
            normalSelectItemDialog.show();
        });

        ImageButton close = (ImageButton) findViewById(R.id.close);
        // Close calls the base dismiss after 200 ms on the main looper, skipping the overridden
        // dismiss, so nothing reloads and no event is logged; only canOpenFilters is set again.
        close.setOnClickListener(view -> {
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                super.dismiss();
                HomeFragment.canOpenFilters = true;
            }, 200);
        });

        TextView r1t1 = (TextView) findViewById(R.id.r1t1);
        TextView r1t2 = (TextView) findViewById(R.id.r1t2);
        TextView r1t3 = (TextView) findViewById(R.id.r1t3);

        TextView r2t1 = (TextView) findViewById(R.id.r2t1);
        TextView r2t2 = (TextView) findViewById(R.id.r2t2);
        TextView r2t3 = (TextView) findViewById(R.id.r2t3);

        TextView r3t1 = (TextView) findViewById(R.id.r3t1);
        TextView r3t2 = (TextView) findViewById(R.id.r3t2);
        TextView r3t3 = (TextView) findViewById(R.id.r3t3);

        // Each row option stores its status, redraws the highlights, and writes the matching
        // HomeFragment value: status 1 stores -1, status 2 stores 0 and status 3 stores 1.
        r1t1.setOnClickListener(view -> {
            row1Status = 1;
            bgAndtextColorSet();
            HomeFragment.selectedGender = -1;
        });

        r1t2.setOnClickListener(view -> {
            row1Status = 2;
            bgAndtextColorSet();
            HomeFragment.selectedGender = 0;
        });

        r1t3.setOnClickListener(view -> {
            row1Status = 3;
            bgAndtextColorSet();
            HomeFragment.selectedGender = 1;
        });

        r2t1.setOnClickListener(view -> {
            row2Status = 1;
            bgAndtextColorSet();
            HomeFragment.selectedLocation = -1;
        });

        r2t2.setOnClickListener(view -> {
            row2Status = 2;
            bgAndtextColorSet();
            HomeFragment.selectedLocation = 0;
        });

        r2t3.setOnClickListener(view -> {
            row2Status = 3;
            bgAndtextColorSet();
            HomeFragment.selectedLocation = 1;
        });

        r3t1.setOnClickListener(view -> {
            row3Status = 1;
            bgAndtextColorSet();
            HomeFragment.selectedWorkshift = -1;
        });

        r3t2.setOnClickListener(view -> {
            row3Status = 2;
            bgAndtextColorSet();
            HomeFragment.selectedWorkshift = 0;
        });

        r3t3.setOnClickListener(view -> {
            row3Status = 3;
            bgAndtextColorSet();
            HomeFragment.selectedWorkshift = 1;
        });

        TextView text11 = (TextView) findViewById(R.id.text11);
        TextView text22 = (TextView) findViewById(R.id.text22);
        TextView text33 = (TextView) findViewById(R.id.text33);

        // The location label prefers the city over the province and keeps its layout text when
        // neither is selected.
        if (HomeFragment.selectedCity != null)
        {
            text11.setText(HomeFragment.selectedCity.getTitle());
        }
        else if (HomeFragment.selectedProvince != null)
        {
            text11.setText(HomeFragment.selectedProvince.getTitle());
        }

        // Proficiency and education labels keep their layout text until something has been picked.
        if (HomeFragment.selectedProficiency != null)
        {
            text22.setText(HomeFragment.selectedProficiency.getTitle());
        }

        if (HomeFragment.selectedEducation != null)
        {
            text33.setText(HomeFragment.selectedEducation.getTitle());
        }
    }

    /**
     * If any row is off its default it shows delete and hides close first; refreshFilters then
     * recomputes both from the flags. After that, rows 1 and 2 highlight their selected option
     * with white text on the blue background and draw the others in dark text on gray. Status
     * values outside 1 to 3 leave a row's colours unchanged.
     */
    private void bgAndtextColorSet()
    {
        StateButton delete_filter = (StateButton) findViewById(R.id.delete_filter);
        ImageButton close = (ImageButton) findViewById(R.id.close);
        if (!(row1Status == 1 && row2Status == 1 && row3Status == 1))
        {
            delete_filter.setVisibility(View.VISIBLE);
            close.setVisibility(View.GONE);
        }

        refreshFilters();
        TextView r1t1 = (TextView) findViewById(R.id.r1t1);
        TextView r1t2 = (TextView) findViewById(R.id.r1t2);
        TextView r1t3 = (TextView) findViewById(R.id.r1t3);

        TextView r2t1 = (TextView) findViewById(R.id.r2t1);
        TextView r2t2 = (TextView) findViewById(R.id.r2t2);
        TextView r2t3 = (TextView) findViewById(R.id.r2t3);

        TextView r3t1 = (TextView) findViewById(R.id.r3t1);
        TextView r3t2 = (TextView) findViewById(R.id.r3t2);
        TextView r3t3 = (TextView) findViewById(R.id.r3t3);

        switch (row1Status)
        {
            case 1:
                r1t1.setTextColor(this.activity.getResources().getColor(R.color.white));
                r1t2.setTextColor(this.activity.getResources().getColor(R.color.darkText));
                r1t3.setTextColor(this.activity.getResources().getColor(R.color.darkText));
                r1t1.setBackgroundResource(R.drawable.layout_bg_blue);
                r1t2.setBackgroundResource(R.drawable.layout_bg_gray);
                r1t3.setBackgroundResource(R.drawable.layout_bg_gray);
                break;
            case 2:
                r1t1.setTextColor(this.activity.getResources().getColor(R.color.darkText));
                r1t2.setTextColor(this.activity.getResources().getColor(R.color.white));
                r1t3.setTextColor(this.activity.getResources().getColor(R.color.darkText));
                r1t1.setBackgroundResource(R.drawable.layout_bg_gray);
                r1t2.setBackgroundResource(R.drawable.layout_bg_blue);
                r1t3.setBackgroundResource(R.drawable.layout_bg_gray);
                break;
            case 3:
                r1t1.setTextColor(this.activity.getResources().getColor(R.color.darkText));
                r1t2.setTextColor(this.activity.getResources().getColor(R.color.darkText));
                r1t3.setTextColor(this.activity.getResources().getColor(R.color.white));
                r1t1.setBackgroundResource(R.drawable.layout_bg_gray);
                r1t2.setBackgroundResource(R.drawable.layout_bg_gray);
                r1t3.setBackgroundResource(R.drawable.layout_bg_blue);
                break;
        }

        switch (row2Status)
        {
            case 1:
                r2t1.setTextColor(this.activity.getResources().getColor(R.color.white));
                r2t2.setTextColor(this.activity.getResources().getColor(R.color.darkText));
                r2t3.setTextColor(this.activity.getResources().getColor(R.color.darkText));
                r2t1.setBackgroundResource(R.drawable.layout_bg_blue);
                r2t2.setBackgroundResource(R.drawable.layout_bg_gray);
                r2t3.setBackgroundResource(R.drawable.layout_bg_gray);
                break;
            case 2:
                r2t1.setTextColor(this.activity.getResources().getColor(R.color.darkText));
                r2t2.setTextColor(this.activity.getResources().getColor(R.color.white));
                r2t3.setTextColor(this.activity.getResources().getColor(R.color.darkText));
                r2t1.setBackgroundResource(R.drawable.layout_bg_gray);
                r2t2.setBackgroundResource(R.drawable.layout_bg_blue);
                r2t3.setBackgroundResource(R.drawable.layout_bg_gray);
                break;
            case 3:
                r2t1.setTextColor(this.activity.getResources().getColor(R.color.darkText));
                r2t2.setTextColor(this.activity.getResources().getColor(R.color.darkText));
                r2t3.setTextColor(this.activity.getResources().getColor(R.color.white));
                r2t1.setBackgroundResource(R.drawable.layout_bg_gray);
                r2t2.setBackgroundResource(R.drawable.layout_bg_gray);
                r2t3.setBackgroundResource(R.drawable.layout_bg_blue);
                break;
        }

        r3t1.setTextColor(this.activity.getResources().getColor(R.color.white));
        r3t2.setTextColor(this.activity.getResources().getColor(R.color.gray));
        r3t3.setTextColor(this.activity.getResources().getColor(R.color.gray));
        r3t1.setBackgroundResource(R.drawable.layout_bg_disable);
        r3t2.setBackgroundResource(R.drawable.layout_bg_gray);
        r3t3.setBackgroundResource(R.drawable.layout_bg_gray);
    }

    private void revealEnterAnimation()
    {
        activity.overridePendingTransition(R.anim.do_not_move, R.anim.do_not_move);
        if (savedInstanceState == null)
        {
            final View rootLayout = findViewById(R.id.root_layout);
            rootLayout.setVisibility(View.INVISIBLE);

            ViewTreeObserver viewTreeObserver = rootLayout.getViewTreeObserver();

            if (viewTreeObserver.isAlive())
            {
                viewTreeObserver
                        .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
                        {
                            @Override
                            public void onGlobalLayout()
                            {
                                circularRevealActivity();
                                rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        });
            }
        }
    }

    private void circularRevealActivity()
    {
        View rootLayout = findViewById(R.id.root_layout);

        float finalRadius = (rootLayout.getWidth() + rootLayout.getHeight());

        Animator circularReveal = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            circularReveal = ViewAnimationUtils.createCircularReveal(rootLayout, 0, 0, 0, finalRadius);
        }

        if (circularReveal != null)
        {
            circularReveal.setDuration(750);
        }
        rootLayout.setVisibility(View.VISIBLE);
        if (circularReveal != null)
        {
            circularReveal.start();
        }

        if (circularReveal != null)
        {
            circularReveal.addListener(new Animator.AnimatorListener()
            {
                @Override
                public void onAnimationStart(Animator animation)
                {

                }

                @Override
                public void onAnimationEnd(Animator animation)
                {
                    startFlag = true;
                }

                @Override
                public void onAnimationCancel(Animator animation)
                {

                }

                @Override
                public void onAnimationRepeat(Animator animation)
                {

                }
            });
        }
    }

    private void endCircularRevealActivity()
    {
        View rootLayout = findViewById(R.id.root_layout);

        float finalRadius = (rootLayout.getWidth() + rootLayout.getHeight());

        Animator circularReveal = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            circularReveal = ViewAnimationUtils.createCircularReveal(rootLayout, 0, 0, finalRadius, 0f);
        }

        if (circularReveal != null)
        {
            circularReveal.setDuration(500);
        }
        rootLayout.setVisibility(View.VISIBLE);
        if (circularReveal != null)
        {
            circularReveal.start();
        }

        if (circularReveal != null)
        {
            circularReveal.addListener(new Animator.AnimatorListener()
            {
                @Override
                public void onAnimationStart(Animator animation)
                {

                }

                @Override
                public void onAnimationEnd(Animator animation)
                {
                    HomeFragment.canOpenFilters = true;
                    FilterDialog.super.dismiss();
                    if (clickedActionButton && getDoctorList)
                        if (!(homeFragment == null))
                            homeFragment.getDoctorsListLazy();
                }

                @Override
                public void onAnimationCancel(Animator animation)
                {

                }

                @Override
                public void onAnimationRepeat(Animator animation)
                {

                }
            });
        }
    }

    /**
     * Every dismissal through this method lets the home screen open filters again. The reload and
     * the filter event happen only after the apply card has set getDoctorList, and since that flag
     * is never cleared, any later dismiss on this instance reloads too.
     */
    @Override
    public void dismiss()
    {
        if (getDoctorList && !(homeFragment == null))
        {
            homeFragment.getDoctorsListLazy();
            AppController.logEvent(Event.Filter, activity);
        }
        HomeFragment.canOpenFilters = true;
        super.dismiss();
    }

    /**
     * Builds a Play services client, connects it and asks whether the device's location settings
     * meet a high-accuracy request with a 30 s interval and a 5 s fastest interval. setAlwaysShow
     * makes the settings prompt appear without a "never" option. The answer arrives later in the
     * callback, after this method has returned.
     */
    private void checkGps()
    {
        if (googleApiClient == null)
        {
            googleApiClient = new GoogleApiClient.Builder(activity)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks()
                    {
                        @Override
                        public void onConnected(@Nullable Bundle bundle)
                        {
                        }

                        @Override
                        public void onConnectionSuspended(int i)
                        {
                        }
                    })
                    .addOnConnectionFailedListener(connectionResult -> {
                    }).build();
            googleApiClient.connect();

            LocationRequest locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequest.setInterval(30 * 1000);
            locationRequest.setFastestInterval(5 * 1000);

            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                    .addLocationRequest(locationRequest);
            builder.setAlwaysShow(true);
            PendingResult<LocationSettingsResult> result =
                    LocationServices.SettingsApi.checkLocationSettings(googleApiClient,
                            builder.build());

            // The client serves this one check, so it is let go once the answer is in.
            final GoogleApiClient client = googleApiClient;
            result.setResultCallback(settingsResult -> {
                client.disconnect();
                final Status status = settingsResult.getStatus();
                // SUCCESS needs nothing. RESOLUTION_REQUIRED opens the system prompt, and its
                // outcome comes back to the activity's onActivityResult under request code 1000.
                // Any other status code is ignored.
                switch (status.getStatusCode())
                {
                    case LocationSettingsStatusCodes.SUCCESS:
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // ask the user to turn on location
                        try
                        {
                            status.startResolutionForResult(activity, 1000);
                        }
                        catch (IntentSender.SendIntentException e)
                        {
                        }
                        break;
                }
            });
            googleApiClient = null;
        }
    }

    /**
     * Writes a fix into the shared HomeFragment coordinates only when GPSTracker reports it can
     * get one; otherwise they keep their old values, which may still be 0 and 0, the no-location
     * case its callers test for.
     */
    private void getCurrentLocation()
    {
        GPSTracker gps = new GPSTracker(activity);
        if (gps.canGetLocation())
        {
            double latitude = gps.getLatitude();
            double longitude = gps.getLongitude();
            HomeFragment.userLat = latitude;
            HomeFragment.userLong = longitude;
        }
    }

    /**
     * Reads a position only when the GPS provider is enabled; a missing LocationManager counts as
     * disabled.
     */
    private void isGPSEnable()
    {
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = false;
        if (locationManager != null)
        {
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }
        if (gpsEnabled)
        {
            getCurrentLocation();
        }
    }

    /**
     * Same test as isGPSEnable, used by the apply card: with GPS on it reads a fix and asks the
     * user to wait a moment, and with GPS off it asks them to turn GPS on and try again. Neither
     * case closes the dialog.
     */
    private void isGPSEnableFinal()
    {
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = false;
        if (locationManager != null)
        {
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }
        if (gpsEnabled)
        {
            getCurrentLocation();
            Configs.showToast("در حال یافتن موقعیت شما هستیم لطفا کمی صبر کنید", activity);
        }
        else
        {
            Configs.showToast("برای فیلتر کردن بر اساس فاصله ما باید موقعیت مکانی شما را داشته باشیم لطفا Gps دستگاه را روشن کنید و یک بار دیگر تلاش کنید", activity);
        }
    }
}
