/*
 * Builds a dialog titled with the provider's full name and fills a RecyclerView with Phone rows
 * taken from the Doctor passed to the constructor. onCreate does all the work. It styles the
 * window, keeps the numbers that pass the length check, falls back to a single text row when none
 * pass, and wires the close button to dismiss.
 */
package client.drdr.ir.drdrclient.ui.alertDialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import client.drdr.ir.drdrclient.R;
import client.drdr.ir.drdrclient.adapters.recyclerViewAdapters.RecyclerViewAdapterPhones;
import client.drdr.ir.drdrclient.models.Doctor;
import client.drdr.ir.drdrclient.models.Phone;
import client.drdr.ir.drdrclient.utils.view.StateButton;

import java.util.ArrayList;

/**
 * Lists the clinic's phone numbers (reserve_tel, then tel). A tap on a number opens the dialer
 * through RecyclerViewAdapterPhones.
 */
public class CallToSupportDialog extends Dialog {
    private Activity activity;
    private Doctor doctor;

    public CallToSupportDialog(Activity activity, Doctor doctor) {
        super(activity);
        this.activity = activity;
        this.doctor = doctor;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView; Android throws if a window feature
        // is requested after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.call_to_support_dialog);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // This window animation style is the same one the other dialogs here use.
        getWindow().getAttributes().windowAnimations = R.style.selectDialogAnimation;

        TextView title = (TextView) findViewById(R.id.alert_title);
        title.setText("تماس با " + doctor.getFirst_name() + " " + doctor.getLast_name());

        // As on the doctor profile, a number counts only with at least 5 characters.
        ArrayList<Phone> phones = new ArrayList<>();
        // Example: with reserve_tel "123" (3 characters) and tel "1234567", only tel gets a row.
        // With both long enough, the list is reserve_tel and then tel; with neither, the
        // placeholder row below is used.
        if (doctor.getReserve_tel() != null && doctor.getReserve_tel().length() >= 5)
            phones.add(new Phone(doctor.getReserve_tel()));
        if (doctor.getTel() != null && doctor.getTel().length() >= 5)
            phones.add(new Phone(doctor.getTel()));
        // The adapter ignores taps on this placeholder row.
        if (phones.size() == 0)
            phones.add(new Phone("هنوز تلفنی ثبت نشده"));

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(new RecyclerViewAdapterPhones(phones, activity));

        StateButton close = (StateButton) findViewById(R.id.no);
        close.setOnClickListener((View v) -> dismiss());
    }
}
