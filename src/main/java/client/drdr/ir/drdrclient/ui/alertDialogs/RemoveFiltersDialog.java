/*
 * A confirmation dialog that clears every doctor-list filter when its go card is tapped. The click
 * resets the static flags on FilterDialog and the static selections on HomeFragment, sets a flag
 * and cancels the dialog. The dialog then dismisses, and the overridden dismiss asks the home
 * fragment to reload the doctor list. Closing the dialog any other way leaves the filters and the
 * list as they were.
 */
package client.drdr.ir.drdrclient.ui.alertDialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;

import client.drdr.ir.drdrclient.R;
import client.drdr.ir.drdrclient.ui.fragments.mainPageFragments.HomeFragment;

public class RemoveFiltersDialog extends Dialog {
    public Activity activity;
    /**
     * Set only by the go click; dismiss reads it, so a back press or outside tap closes the dialog
     * without a reload.
     */
    private boolean getDoctorList = false;
    private HomeFragment homeFragment;

    public RemoveFiltersDialog(FragmentActivity activity, HomeFragment homeFragment) {
        super(activity);
        this.activity = activity;
        this.homeFragment = homeFragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.remove_filters_dialog);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().getAttributes().windowAnimations = R.style.selectDialogAnimation;

        CardView go = findViewById(R.id.go_card);

        go.setOnClickListener(v -> {
            FilterDialog.proficiencyFilter = false;
            FilterDialog.educationFilter = false;
            FilterDialog.genderFilter = false;
            FilterDialog.locationFilter = false;
            FilterDialog.distanceFilter = false;
            FilterDialog.turningOnlyFilter = false;

            // These are the values the selections are reset to: distance 0, null for education and
            // proficiency, and -1 for gender, location and workshift.
            HomeFragment.distance = 0;
            HomeFragment.selectedEducation = null;
            HomeFragment.selectedProficiency = null;
            HomeFragment.selectedGender = -1;
            HomeFragment.selectedLocation = -1;
            HomeFragment.selectedWorkshift = -1;

            // All three filter rows go back to status 1.
            FilterDialog.row1Status = 1;
            FilterDialog.row2Status = 1;
            FilterDialog.row3Status = 1;

            getDoctorList = true;
            // Dialog.cancel ends in dismiss, so the reload runs there, after the statics above are
            // already reset.
            cancel();
        });
    }

    @Override
    public void dismiss() {
        // The reload needs both the go click and a fragment; a null homeFragment only closes the
        // dialog.
        if (getDoctorList) {
            if (homeFragment != null) {
                homeFragment.getDoctorsListLazy();
            }
        }

        super.dismiss();
    }
}
