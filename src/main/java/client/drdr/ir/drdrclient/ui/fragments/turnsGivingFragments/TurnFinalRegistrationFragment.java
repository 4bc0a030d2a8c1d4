/*
 * Fills a summary screen entirely from state held elsewhere: static fields of TurnsGivingActivity
 * and EnterTurnInfoFragment, the EnterTurnInfoFragment instance, and the activity's TurnSetting.
 * onCreateView inflates the layout and calls initialData, which writes each value into a TextView
 * through setText.
 */
package client.drdr.ir.drdrclient.ui.fragments.turnsGivingFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import client.drdr.ir.drdrclient.R;
import client.drdr.ir.drdrclient.models.Doctor;
import client.drdr.ir.drdrclient.models.User;
import client.drdr.ir.drdrclient.ui.activities.TurnsGivingActivity;

/**
 * Last step of turn giving: a read-only preview of what Next will submit. The doctor comes from
 * TurnsGivingActivity.doctor, the turn type, clinic doctor, date and hour from
 * EnterTurnInfoFragment, and the patient from the User the activity stored in its TurnSetting
 * before showing this step. setActivity and setEnterTurnInfoFragment must be called first.
 */
public class TurnFinalRegistrationFragment extends Fragment {

    /**
     * Kept so that setText can find views after onCreateView has returned.
     */
    private View rootView;
    private TurnsGivingActivity activity;
    private EnterTurnInfoFragment enterTurnInfoFragment;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_turn_final_registration, container, false);
        // initialData needs rootView, which is why inflation comes before it.
        initialData();
        return rootView;
    }

    /**
     * Filled on every view creation, so going back and changing a step shows the new values.
     */
    private void initialData() {
        Doctor doctor = TurnsGivingActivity.doctor;
        // Only is_doctor 1 gets the doctor prefix; any other value shows the bare name.
        if (doctor.getIs_doctor() == 1)
            setText(R.id.doctor_name, "دکتر " + doctor.getFirst_name() + " " + doctor.getLast_name());
        else
            setText(R.id.doctor_name, doctor.getFirst_name() + " " + doctor.getLast_name());
        setText(R.id.doctor_address, doctor.getAddress());

        // The turn type must already be chosen, or this line has no title to read. Just below, the
        // clinic doctor row is hidden entirely, not blanked, when doctorNotFound is set or no
        // doctor was selected.
        setText(R.id.turn_type, enterTurnInfoFragment.getTurnInfo().getSelectedTurnType().getTitle());
        // With doctorNotFound the temporary turn is sent with clinicDoctor 0, so no doctor is shown.
        if (!EnterTurnInfoFragment.doctorNotFound && enterTurnInfoFragment.getTurnInfo().getSelectedDoctor() != null)
            setText(R.id.clinic_doctor, enterTurnInfoFragment.getTurnInfo().getSelectedDoctor().getDoctorName());
        else
            rootView.findViewById(R.id.clinic_doctor_row).setVisibility(View.GONE);
        // The date comes already formatted from EnterTurnInfoFragment. The hour line after it is
        // plain int addition: getHours() 9 shows 9, then the connector, then 10, and 23 shows 24.
        setText(R.id.turn_date, enterTurnInfoFragment.getYearAndMonthAndDay());
        // Same label as the hour list: a one-hour range starting at the chosen hour.
        setText(R.id.turn_hour, EnterTurnInfoFragment.calendarHour.getHours() + " تا " + (EnterTurnInfoFragment.calendarHour.getHours() + 1));

        // The patient is read from the activity's TurnSetting. For the gender line below, any
        // value other than 0 gets the second label.
        User user = activity.getTurnSetting().getUser();
        setText(R.id.patient_name, user.getName() + " " + user.getFamily());
        setText(R.id.patient_national_code, user.getNationalCode());
        setText(R.id.patient_mobile, user.getMobile());
        // gender 0 is a man and 1 a woman, as EnterPatientInfoFragment stores it.
        setText(R.id.patient_gender, user.getGender() == 0 ? "آقا" : "خانم");
    }

    /**
     * Casts without a check, so each id passed in must belong to a TextView in this layout.
     */
    private void setText(int id, String text) {
        ((TextView) rootView.findViewById(id)).setText(text);
    }

    /**
     * The Bundle is empty. The activity and step references arrive only through the setters, so
     * they are null again if the system recreates the fragment.
     */
    public static TurnFinalRegistrationFragment newInstance() {
        Bundle args = new Bundle();
        TurnFinalRegistrationFragment fragment = new TurnFinalRegistrationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setActivity(TurnsGivingActivity activity) {
        this.activity = activity;
    }

    public void setEnterTurnInfoFragment(EnterTurnInfoFragment enterTurnInfoFragment) {
        this.enterTurnInfoFragment = enterTurnInfoFragment;
    }
}
