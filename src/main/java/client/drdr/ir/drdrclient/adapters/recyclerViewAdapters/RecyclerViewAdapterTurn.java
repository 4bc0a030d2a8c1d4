/*
 * Binds a list of Turn records to RecyclerView rows, inflating one of three row layouts chosen by
 * the TurnCategory fixed at construction. onBindViewHolder fills each row's texts and avatar from
 * the Turn at that index and attaches click listeners that capture the index, so later clicks read
 * itemsData at that position. Each of the three categories opens TurnsGivingActivity from ll3, and
 * ll1, ll2, doctor_layout and more_layout get support, map, profile and expand actions; the future
 * category adds cancel, edit, calendar and download actions on ll4 to ll7. Cancel and edit send
 * MosiReq requests through the AppController queue and, on success, change itemsData and the
 * visible row. The clickFlag field is shared by all rows as a one-second debounce for several
 * listeners.
 */
package client.drdr.ir.drdrclient.adapters.recyclerViewAdapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CalendarContract;
import android.text.Html;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import client.drdr.ir.drdrclient.R;
import client.drdr.ir.drdrclient.configs.Configs;
import client.drdr.ir.drdrclient.controllers.AppController;
import client.drdr.ir.drdrclient.controllers.ErrorHandler;
import client.drdr.ir.drdrclient.controllers.MosiReq;
import client.drdr.ir.drdrclient.enums.Event;
import client.drdr.ir.drdrclient.enums.FontSize;
import client.drdr.ir.drdrclient.enums.TurnCategory;
import client.drdr.ir.drdrclient.models.Doctor;
import client.drdr.ir.drdrclient.models.Turn;
import client.drdr.ir.drdrclient.ui.activities.DoctorProfileActivity;
import client.drdr.ir.drdrclient.ui.activities.DownloadTurnActivity;
import client.drdr.ir.drdrclient.ui.activities.MainActivity;
import client.drdr.ir.drdrclient.ui.activities.TurnsGivingActivity;
import client.drdr.ir.drdrclient.ui.alertDialogs.CallToSupportDialog;
import client.drdr.ir.drdrclient.ui.alertDialogs.WaitingDialog;
import client.drdr.ir.drdrclient.ui.fragments.mainPageFragments.MyTurnsFragment;
import client.drdr.ir.drdrclient.utils.CalendarTool;
import client.drdr.ir.drdrclient.utils.TypefaceHelper;
import client.drdr.ir.drdrclient.utils.view.StateButton;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * getItemViewType is not overridden, so every row of one adapter uses the same layout and mode
 * alone selects it.
 */
public class RecyclerViewAdapterTurn extends RecyclerView.Adapter<RecyclerViewAdapterTurn.ViewHolder> {

    /**
     * Backing list, held by reference; removeAt shrinks it and the edit response writes into its
     * Turn objects, so the caller's list sees those changes.
     */
    ArrayList<Turn> itemsData;
    /**
     * Context for typefaces, dialogs, toasts, the request queue and every activity started from a
     * row.
     */
    public Activity activity;
    /**
     * Fixed per adapter; it chooses the layout in onCreateViewHolder, which views ViewHolder looks
     * up, and which listeners onBindViewHolder attaches.
     */
    private TurnCategory mode;
    /**
     * Only stored and returned through getRootView and setRootView; no other method here reads it.
     */
    private View rootView;
    /**
     * Set only by the five-argument constructor; deleteTurn calls doThisOnCreateFragment on it
     * after a successful delete.
     */
    private MyTurnsFragment fragment;
    /**
     * Shared by all rows: a guarded click sets it false and a Handler sets it true again after
     * 1000 ms, so a second guarded click anywhere in the list within that second is ignored.
     */
    private boolean clickFlag = true;
    /**
     * Captured on attach so the expand toggle can animate the whole list with TransitionManager;
     * it stays null until then, and the toggle checks for that.
     */
    private RecyclerView mRecyclerView;
    /**
     * Index of the single expanded row on KitKat and later, or -1 when no row is expanded.
     */
    private int mExpandedPosition = -1;
    /**
     * Created anew for each edit save; the response and error handlers dismiss the instance stored
     * here.
     */
    private WaitingDialog waitingDialog;

    /**
     * Leaves rootView and fragment null; fragment is only read in deleteTurn's success path.
     */
    public RecyclerViewAdapterTurn(TurnCategory mode, ArrayList<Turn> itemsData, Activity activity) {
        this.itemsData = itemsData;
        this.activity = activity;
        this.mode = mode;
    }

    /**
     * Adds the root view and the fragment that deleteTurn asks to reload after a cancelled turn is
     * removed.
     */
    public RecyclerViewAdapterTurn(TurnCategory mode, ArrayList<Turn> itemsData, Activity activity, View rootView, MyTurnsFragment fragment) {
        this.itemsData = itemsData;
        this.activity = activity;
        this.mode = mode;
        this.rootView = rootView;
        this.fragment = fragment;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept for TransitionManager.beginDelayedTransition in the expand toggle.
        mRecyclerView = recyclerView;
    }

    // Create new views (invoked by the layout manager)
    @SuppressLint("InflateParams")
    @Override
    @NonNull
    public RecyclerViewAdapterTurn.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup,
                                                                 int viewType) {

        View itemLayoutView = null;
        // Inflating with a null parent means the root's layout_ attributes from the XML are not
        // turned into layout params, so the RecyclerView's layout manager supplies its defaults.
        switch (mode) {
            case futrue:
                itemLayoutView = LayoutInflater.from(viewGroup.getContext()).
                        inflate(R.layout.recycler_view_item_turn_future_new, null);
                break;
            case past:
                itemLayoutView = LayoutInflater.from(viewGroup.getContext()).
                        inflate(R.layout.recycler_view_item_turn_past_new, null);
                break;
            case canceled:
                itemLayoutView = LayoutInflater.from(viewGroup.getContext()).
                        inflate(R.layout.recycler_view_item_turn_canceld_new, null);
                break;
            default:

        }


        // create ViewHolder

        return new ViewHolder(itemLayoutView);

    }

    // Replace the contents of a view (invoked by the layout manager)
    @SuppressLint("SimpleDateFormat")
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, @SuppressLint("RecyclerView") final int i) {
        // An exception anywhere in binding is printed and the remaining steps are skipped, so
        // views set after the failing step keep whatever they held from the Turn previously bound
        // to this holder.
        try {

            // The visitor doctor's proficiency wins over the doctor's; the visitor variant also
            // sets font-weight 900 on the label. When both are null the title text is left
            // unchanged.
            if (itemsData.get(i).getVisitor_doctor_proficiency() != null) {
                String colorTurnType = "<span style='color:#455a64;font-weight:900'>" + "نوع نوبت : " + "</span>"
                        + itemsData.get(i).getVisitor_doctor_proficiency();
                viewHolder.title_text.setText(Html.fromHtml(colorTurnType));
            } else if (itemsData.get(i).getDoctor_proficiency() != null) {
                String colorTurnType = "<span style='color:#455a64'>" + "نوع نوبت : " + "</span>"
                        + itemsData.get(i).getDoctor_proficiency();
                viewHolder.title_text.setText(Html.fromHtml(colorTurnType));
            }

            // Names come from the visitor doctor fields whenever the visitor first name is
            // non-null, otherwise from the doctor fields; getIs_doctor() == 1 adds a title prefix
            // in both cases. A null last name prints as the word null through string
            // concatenation.
            if (itemsData.get(i).getVisitor_doctor_fname() != null) {
                if (itemsData.get(i).getIs_doctor() == 1){
                    viewHolder.fullname_text.setText(
                            "دکتر " + itemsData.get(i).getVisitor_doctor_fname() + " " + itemsData.get(i).getVisitor_doctor_lname());
                }
                else{
                    viewHolder.fullname_text.setText(
                            itemsData.get(i).getVisitor_doctor_fname() + " " + itemsData.get(i).getVisitor_doctor_lname());
                }

            } else {
                if (itemsData.get(i).getIs_doctor() == 1){
                    viewHolder.fullname_text.setText(
                            "دکتر " + itemsData.get(i).getDoctor_fname() + " " + itemsData.get(i).getDoctor_lname());
                }else{
                    viewHolder.fullname_text.setText(
                            itemsData.get(i).getDoctor_fname() + " " + itemsData.get(i).getDoctor_lname());
                }

            }
            // Starts from education plus proficiency, then replaces it with
            // proficiency_description when that is non-null, not the literal text "null", and at
            // least two characters long; for example "ab" replaces the text while "a" does not.
            if (itemsData.get(i).getVisitor_doctor_education() != null) {
                viewHolder.descrption_text.setText(itemsData.get(i).getVisitor_doctor_education() +
                        " " + itemsData.get(i).getVisitor_doctor_proficiency());
                String proficiency_description = itemsData.get(i).getProficiency_description();
                if (proficiency_description != null && !proficiency_description.equals("null") && proficiency_description.length() >= 2) {
                    viewHolder.descrption_text.setText( proficiency_description);
                }
            } else {
                viewHolder.descrption_text.setText(itemsData.get(i).getDoctor_education() +
                        " " + itemsData.get(i).getDoctor_proficiency());
                String proficiency_description = itemsData.get(i).getProficiency_description();
                if (proficiency_description != null && !proficiency_description.equals("null") && proficiency_description.length() >= 2) {
                    viewHolder.descrption_text.setText( proficiency_description);
                }
            }
            // Patient fields are built as HTML with a gray label span that Html.fromHtml renders;
            // a null field appears as the text null.
            String colorName = "<span style='color:#455a64'>" + "نام و نام خانوادگی : " + "</span>"
                    + itemsData.get(i).getFirst_name() + " " + itemsData.get(i).getLast_name();
            String colorCode = "<span style='color:#455a64'>" + "کد ملی : " + "</span>"
                    + itemsData.get(i).getNational_code();
            String colorPhone = "<span style='color:#455a64'>" + "شماره موبایل : " + "</span>"
                    + itemsData.get(i).getMobile();
            String colorTrackingNumber = "<span style='color:#455a64'>" + "شماره پیگیری : " + "</span>"
                    + itemsData.get(i).getTracking_number();
            viewHolder.tg1.setText(Html.fromHtml(colorName));
            viewHolder.tg2.setText(Html.fromHtml(colorCode));
            viewHolder.tg3.setText(Html.fromHtml(colorPhone));
            viewHolder.tracking_number_text.setText(Html.fromHtml(colorTrackingNumber));

            // Placeholder choice: is_doctor 1 with gender 0 gives p1_1, is_doctor 1 with any other
            // gender gives p1_0, and any other is_doctor value gives p1.
            int stubId;
            if (itemsData.get(i).getIs_doctor()==1){
                if (itemsData.get(i).getGender()==0){
                    stubId=R.drawable.p1_1;
                }else{
                    stubId=R.drawable.p1_0;
                }
            }else{
                stubId=R.drawable.p1;
            }

            // Picasso shows the chosen placeholder in the circular icon until the profile image
            // URL has loaded.
            Picasso.get()
                    .load(itemsData.get(i).getProfile_img())
                    .placeholder(stubId)
                    .into(viewHolder.icon);

            // Saturation 0 turns the avatar grayscale; because mode is fixed per adapter, every
            // icon in a past list receives this filter and no icon in the other lists does.
            if (mode == TurnCategory.past) {
                ColorMatrix matrix = new ColorMatrix();
                matrix.setSaturation(0);
                ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                viewHolder.icon.setColorFilter(filter);
            } else if (mode == TurnCategory.canceled) {

            }

            // start_time takes precedence over suspend_time. If both are null the timestamp stays
            // null, the date block below is skipped, and the date and hour texts stay empty.
            Timestamp timestamp = null;
            // Cleared first so a recycled row shows no stale date when this Turn has no time or
            // the parsing below throws.
            viewHolder.date_text.setText("");
            viewHolder.hour_text.setText("");
            try {
                if (itemsData.get(i).getStart_time() != null) {
                    // The stored times are second counts in decimal text; multiplying by 1000
                    // gives the milliseconds Timestamp expects, so "90" becomes 90000 ms. A
                    // non-numeric value throws NumberFormatException, caught below with the texts
                    // left empty.
                    timestamp = new Timestamp(Long.parseLong((itemsData.get(i).getStart_time())) * 1000);
                } else if (itemsData.get(i).getSuspend_time() != null) {
                    timestamp = new Timestamp(Long.parseLong((itemsData.get(i).getSuspend_time())) * 1000);
                }

                // These formats use the device's default time zone, so day, month and year are
                // local calendar fields; a single "y" prints the full year, which parses back to a
                // plain int.
                SimpleDateFormat sdf_day = new SimpleDateFormat("d");
                SimpleDateFormat sdf_month = new SimpleDateFormat("M");
                SimpleDateFormat sdf_year = new SimpleDateFormat("y");
                if (timestamp != null) {
                    int day = Integer.parseInt(sdf_day.format(timestamp));
                    int month = Integer.parseInt(sdf_month.format(timestamp));
                    int year = Integer.parseInt(sdf_year.format(timestamp));


                    // The Gregorian fields go into CalendarTool, and the shown date is the text
                    // its getIranianDate returns.
                    CalendarTool ct = new CalendarTool();

                    ct.setGregorianDate(year, month, day);

                    String colorDate= "<span style='color:#455a64'>" + "تاریخ : " + "</span>"
                            + ct.getIranianDate();
                    // The hour comes from the turn_hour field, not from the parsed timestamp.
                    String colorHour= "<span style='color:#455a64'>" + "ساعت : " + "</span>"
                            + itemsData.get(i).getTurn_hour() ;
                    viewHolder.date_text.setText(Html.fromHtml(colorDate));
                    viewHolder.hour_text.setText(Html.fromHtml(colorHour));
                    // Cancelled rows replace the hour with turn_hour_suspend as plain text without
                    // the HTML label; this runs only when a timestamp was found.
                    if (mode==TurnCategory.canceled){
                        viewHolder.hour_text.setText("ساعت :   " +  itemsData.get(i).getTurn_hour_suspend());

                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }


            // Built from the doctor_ fields only, not the visitor_ fields that may supply the
            // shown name; the ll3 listeners below pass it to TurnsGivingActivity.
            final Doctor doctor = new Doctor();
            doctor.setId(String.valueOf(itemsData.get(i).getDoctor_id()));
            doctor.setFirst_name(itemsData.get(i).getDoctor_fname());
            doctor.setLast_name(itemsData.get(i).getDoctor_lname());
            doctor.setProfile_img((itemsData.get(i).getProfile_img()));
            doctor.setProficiency(itemsData.get(i).getDoctor_proficiency());
            doctor.setEducation(itemsData.get(i).getDoctor_education());
            doctor.setProvince(itemsData.get(i).getDoctor_province());
            doctor.setCity(itemsData.get(i).getDoctor_city());
            doctor.setIs_doctor(itemsData.get(i).getIs_doctor());
            doctor.setMulti_doctor(itemsData.get(i).getMulti_doctor() + "");
            doctor.setNumber_visit(itemsData.get(i).getDoctor_number_visit());
            doctor.setSite_url((itemsData.get(i).getSite_url()));
            doctor.setReserve_tel(itemsData.get(i).getReserve_tel());
            doctor.setTel(itemsData.get(i).getTel());
            doctor.setLat(itemsData.get(i).getLat());
            doctor.setLong(itemsData.get(i).getLong());
            doctor.setProficiency_description((itemsData.get(i).getProficiency_description()));


            // Only the future branch touches ll4 to ll7, which ViewHolder looks up only for that
            // mode; in the other modes they stay null.
            switch (mode) {
                case futrue:
                    // Opens TurnsGivingActivity for this doctor and adds changeTurnId with this
                    // turn's id, an extra the past and cancelled branches do not send.
                    viewHolder.ll3.setOnClickListener(v -> {
                        // netIsConnect is checked before the debounce, so an offline click does
                        // not consume clickFlag.
                        if (!Configs.netIsConnect(activity, 1)) {
                            return;
                        }
                        if (clickFlag) {
                            clickFlag = false;
                            // The no-argument Handler posts to the looper of the current thread,
                            // here the main thread running the click, which re-enables guarded
                            // clicks after one second.
                            new Handler().postDelayed(() -> clickFlag = true, 1000);
                            Intent intent = new Intent(activity, TurnsGivingActivity.class);
                            intent.putExtra("Doctor", doctor);
                            intent.putExtra("doctor_id", Integer.parseInt(doctor.getId()));
                            intent.putExtra("changeTurnId", itemsData.get(i).getId());
                            activity.startActivity(intent);
                        }
                    });

                    // Shows a confirmation dialog; only its yes button sends the delete.
                    viewHolder.ll4.setOnClickListener(v -> {
                        if (!Configs.netIsConnect(activity, 1)) {
                            return;
                        }
                        if (clickFlag) {
                            clickFlag = false;
                            new Handler().postDelayed(() -> clickFlag = true, 1000);
                            // custom dialog
                            final Dialog dialog = new Dialog(activity);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.cancel_turn_dialog);
                            // Replaces the default dialog window background with a transparent one
                            // so only the inflated layout is drawn.
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                            dialog.getWindow().getAttributes().windowAnimations = R.style.selectDialogAnimation;
                            // set the custom dialog components - text, image and button
                            StateButton no = (StateButton) dialog.findViewById(R.id.no);
                            StateButton yes = (StateButton) dialog.findViewById(R.id.yes);
                            // onBackPressed closes the dialog the same way as the back key,
                            // cancelling it when it is cancelable.
                            no.setOnClickListener(v1 -> dialog.onBackPressed());
                            // if button is clicked, close the custom dialog
                            yes.setOnClickListener(v12 -> {
                                // Closes the dialog, then sends the delete with the row's bound
                                // index and the turn's id, and logs the event without waiting for
                                // the reply.
                                dialog.onBackPressed();
                                deleteTurn(i, itemsData.get(i).getId());
                                AppController.logEvent(Event.DeleteTurn, activity);
                            });

                            dialog.show();
                        }
                    });

                    // Opens an edit dialog prefilled from this turn; its save handler validates
                    // the fields, sends a PUT and patches the row on success.
                    viewHolder.ll5.setOnClickListener(v -> {
                        if (!Configs.netIsConnect(activity, 1)) {
                            return;
                        }
                        if (clickFlag) {
                            clickFlag = false;
                            new Handler().postDelayed(() -> clickFlag = true, 1000);
                            // custom dialog
                            final Dialog dialog = new Dialog(activity);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.edit_turn_info_dialog);

                            dialog.getWindow().getAttributes().windowAnimations = R.style.selectDialogAnimation;
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            // set the custom dialog components - text, image and button
                            EditText edit1 = (EditText) dialog.findViewById(R.id.edit1);
                            EditText edit2 = (EditText) dialog.findViewById(R.id.edit2);
                            EditText edit3 = (EditText) dialog.findViewById(R.id.edit3);
                            TextView txt4 = (TextView) dialog.findViewById(R.id.txt4);
                            EditText edit4 = (EditText) dialog.findViewById(R.id.edit4);
                            TextView edit5 = (TextView) dialog.findViewById(R.id.edit5);


                            // edit4 and txt4 both receive the current mobile; the block below
                            // shows one of them. Validation always reads edit4, while the request
                            // body and the response choose between them by the same national code
                            // rule.
                            edit1.setText(itemsData.get(i).getFirst_name());
                            edit2.setText(itemsData.get(i).getLast_name());
                            edit3.setText(itemsData.get(i).getNational_code());
                            edit4.setText(itemsData.get(i).getMobile());
                            txt4.setText(itemsData.get(i).getMobile());
                            // The mobile is editable only when this turn's national code differs
                            // from MainActivity.client's. If MainActivity.client or its national code is null, the
                            // mobile stays read-only.
                            if (MainActivity.client != null) {
                                if (MainActivity.client.getNational_code() != null) {
                                    if (!itemsData.get(i).getNational_code().equals(MainActivity.client.getNational_code())) {
                                        edit4.setVisibility(View.VISIBLE);
                                        txt4.setVisibility(View.GONE);
                                    } else {
                                        edit4.setVisibility(View.GONE);
                                        txt4.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    edit4.setVisibility(View.GONE);
                                    txt4.setVisibility(View.VISIBLE);
                                }
                            } else {
                                edit4.setVisibility(View.GONE);
                                txt4.setVisibility(View.VISIBLE);
                            }
                            CardView save_edit = (CardView) dialog.findViewById(R.id.save_edit);
                            save_edit.setOnClickListener(v13 -> {
                                try {
                                    // First and last name need at least two characters, the
                                    // national code exactly 10 and the mobile exactly 11, checked
                                    // on edit4 even when it is hidden; a 9-digit national code,
                                    // for example, shows the first toast and sends nothing. Only
                                    // then is the code checked with Configs.checkNationalCode.
                                    if (edit1.getText().toString().length() < 2 ||
                                            edit2.getText().toString().length() < 2 ||
                                            edit3.getText().toString().length() != 10 ||
                                            edit4.getText().toString().length() != 11) {
                                        Configs.showToast("اطلاعات به درستی وارد نشده!", activity);
                                    } else if (!Configs.checkNationalCode(edit3.getText().toString())) {
                                        Configs.showToast("کد ملی وارد شده معتبر نیست", activity);
                                    } else {
                                        // The edit dialog is closed before the request, and a
                                        // WaitingDialog is shown until the response or error
                                        // handler dismisses it.
                                        dialog.onBackPressed();
                                        waitingDialog = new WaitingDialog(activity);
                                        waitingDialog.show();

                                        // PUT to Configs.saveTurn, a slash and the turn id; the
                                        // listener and body read the EditTexts when they run, not
                                        // at click time.
                                        MosiReq postReq = new MosiReq(Request.Method.PUT, (Configs.saveTurn + "/" + itemsData.get(i).getId())
                                                , new Response.Listener<String>() {
                                            @Override
                                            public void onResponse(String response) {
                                                Configs.print(Configs.getResponseClear(response));
                                                // The row is patched with plain text labels instead
                                                // of the HTML spans used at bind time, until the
                                                // next bind rebuilds them from itemsData.
                                                viewHolder.tg1.setText("نام و نام خانوادگی :‌ " + edit1.getText().toString() +
                                                        " " + edit2.getText().toString());
                                                viewHolder.tg2.setText("کد ملی : " + edit3.getText().toString());
                                                if (MainActivity.client != null) {
                                                    if (MainActivity.client.getNational_code() != null) {
                                                        if (!itemsData.get(i).getNational_code().equals(MainActivity.client.getNational_code())) {
                                                            // The mobile is written to the model and the view
                                                            // only under the same differing national code rule
                                                            // that made edit4 visible.
                                                            itemsData.get(i).setMobile(edit4.getText().toString());
                                                            viewHolder.tg3.setText("شماره موبایل : " + edit4.getText().toString());
                                                        }
                                                    }

                                                }
                                                // Writing the new values into the Turn keeps later
                                                // binds and the dialog's prefill in step; the
                                                // national code is written after the mobile check
                                                // above, so that check compares the old code.
                                                itemsData.get(i).setFirst_name(edit1.getText().toString());
                                                itemsData.get(i).setLast_name(edit2.getText().toString());
                                                itemsData.get(i).setNational_code(edit3.getText().toString());
                                                waitingDialog.dismiss();
                                                Configs.showToast("اطلاعات نوبت با موفقیت ویرایش شد", activity);
                                                dialog.onBackPressed();
                                            }
                                        },
                                                error -> {
                                                    // ErrorHandler receives the Volley error, then the
                                                    // waiting dialog is dismissed and a failure toast
                                                    // shown; itemsData and the row stay unchanged.
                                                    new ErrorHandler(activity, error);
                                                    waitingDialog.dismiss();
                                                    Configs.showToast("خطایی در ویرایش اطلاعات رخ داده!", activity);
                                                }) {
                                            @Override
                                            public byte[] getBody() {
                                                // The body is rebuilt each time Volley asks for it,
                                                // reading the EditTexts at that moment.
                                                Map<String, String> params = new HashMap<>();
                                                params.put("first_name", edit1.getText().toString());
                                                params.put("last_name", edit2.getText().toString());
                                                params.put("national_code", edit3.getText().toString());
                                                // txt4's mobile is the default; the checks below
                                                // overwrite the same key, so edit4's text is sent
                                                // only when the client and its national code are
                                                // non-null and differ from the turn's national code.
                                                params.put("mobile", txt4.getText().toString());

                                                if (MainActivity.client != null) {
                                                    if (MainActivity.client.getNational_code() != null) {
                                                        if (!itemsData.get(i).getNational_code().equals(MainActivity.client.getNational_code())) {
                                                            params.put("mobile", edit4.getText().toString());
                                                        } else {
                                                            params.put("mobile", txt4.getText().toString());

                                                        }
                                                    } else {
                                                        params.put("mobile", txt4.getText().toString());

                                                    }
                                                } else {
                                                    params.put("mobile", txt4.getText().toString());

                                                }
                                                // The JSON string goes through Configs.EN before
                                                // getBytes, which encodes with the platform default
                                                // charset.
                                                return Configs.EN(new JSONObject(params).toString()).getBytes();
                                            }
                                        };
                                        // Queued on the instance AppController.getInstance returns
                                        // for the application context.
                                        AppController.getInstance(activity.getApplicationContext()).addToRequestQueue(postReq);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            });
                            edit5.setOnClickListener(v14 -> {
                            });
                            ImageButton close = (ImageButton) dialog.findViewById(R.id.close);
                            // if button is clicked, close the custom dialog
                            close.setOnClickListener(v1 -> dialog.onBackPressed());

                            dialog.show();
                        }
                    });

                    // The start time is read again with two-digit formats so the calendar listener
                    // gets all five fields. Start time still wins over suspend time, as it does
                    // for the date text. A turn without a time gets no calendar action.
                    viewHolder.ll6.setOnClickListener(null);
                    // The fields are read in the same order as for the date text, so timestamp is
                    // reassigned to the same time or stays null.
                    try {
                        if (itemsData.get(i).getStart_time() != null) {
                            timestamp = new Timestamp(Long.parseLong((itemsData.get(i).getStart_time())) * 1000);
                        } else if (itemsData.get(i).getSuspend_time() != null) {
                            timestamp = new Timestamp(Long.parseLong((itemsData.get(i).getSuspend_time())) * 1000);
                        }

                        SimpleDateFormat sdf_year = new SimpleDateFormat("y");
                        // Integer.parseInt drops leading zeros, so a formatted "07" becomes 7.
                        SimpleDateFormat sdf_month = new SimpleDateFormat("MM");
                        SimpleDateFormat sdf_day = new SimpleDateFormat("dd");
                        SimpleDateFormat sdf_hour = new SimpleDateFormat("HH");
                        SimpleDateFormat sdf_minute = new SimpleDateFormat("m");
                        if (timestamp != null) {
                            int day = Integer.parseInt(sdf_day.format(timestamp));
                            int month = Integer.parseInt(sdf_month.format(timestamp));
                            int year = Integer.parseInt(sdf_year.format(timestamp));
                            int hour = Integer.parseInt(sdf_hour.format(timestamp));
                            // These effectively final ints are captured by the listener, so the
                            // calendar event uses the time as it was at bind.
                            int minute = Integer.parseInt(sdf_minute.format(timestamp));

                            viewHolder.ll6.setOnClickListener(v -> {
                                try {
                                    // Calendar.set with five fields keeps the seconds and
                                    // milliseconds of the current time from getInstance, so both
                                    // event times carry them.
                                    Calendar beginTime = Calendar.getInstance();
                                    Calendar endTime = Calendar.getInstance();
                                    // Calendar months are zero-based, so a parsed month of 3 is
                                    // passed as 2.
                                    beginTime.set(year, month - 1, day,
                                            hour, minute);
                                    // The event lasts one hour, except that hour 23 gets a
                                    // one-minute event, keeping the end on the same day: 14:30
                                    // ends at 15:30, 23:30 ends at 23:31.
                                    if (hour < 23) {
                                        endTime.set(year, month - 1, day,
                                                hour + 1, minute);
                                    } else {
                                        endTime.set(year, month - 1, day,
                                                hour, minute + 1);
                                    }
                                    // ACTION_INSERT on the Events content URI asks a calendar app
                                    // for a new event prefilled with the doctor's name, education,
                                    // proficiency, tracking number and address, marked busy, with
                                    // reminder extras carrying the default method and 60 minutes.
                                    Intent intent = new Intent(Intent.ACTION_INSERT)
                                            .setData(CalendarContract.Events.CONTENT_URI)
                                            .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginTime.getTimeInMillis())
                                            .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime.getTimeInMillis())
                                            .putExtra(CalendarContract.Events.TITLE, "نوبت " + itemsData.get(i).getDoctor_fname()
                                                    + " " + itemsData.get(i).getDoctor_lname())
                                            .putExtra(CalendarContract.Events.DESCRIPTION, itemsData.get(i).getDoctor_education()
                                                    + " " + itemsData.get(i).getDoctor_proficiency() + "\nشماره پیگیری :‌ " + itemsData.get(i).getTracking_number())
                                            .putExtra(CalendarContract.Events.EVENT_LOCATION, itemsData.get(i).getAddress())
                                            .putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY)
                                            .putExtra(CalendarContract.Reminders.EVENT_ID, "یادآوری نوبت")
                                            .putExtra(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_DEFAULT)
                                            .putExtra(CalendarContract.Reminders.MINUTES, 60);

                                    activity.startActivity(intent);
                                } catch (Exception e) {
                                    // Any exception, including ActivityNotFoundException when no
                                    // app handles the insert intent, prints the trace and shows a
                                    // toast.
                                    e.printStackTrace();
                                    Configs.showToast("خطایی رخ داده لطفا از نصب بودن اپلیکیشن تقویم اطمینان حاصل کنید", activity);
                                } finally {
                                    // The finally block logs AddTurnToCalendar whether or not the
                                    // calendar opened.
                                    AppController.logEvent(Event.AddTurnToCalendar, activity);
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Passes the Turn object itself as an extra, which Intent.putExtra accepts
                    // only because Turn is Serializable or Parcelable.
                    viewHolder.ll7.setOnClickListener(v -> {
                        Intent intent = new Intent(activity, DownloadTurnActivity.class);
                        intent.putExtra("turn", itemsData.get(i));
                        activity.startActivity(intent);
                    });
                    break;
                case past:
                    // Past rows open TurnsGivingActivity for the same doctor without changeTurnId.
                    viewHolder.ll3.setOnClickListener(v -> {
                        if (!Configs.netIsConnect(activity, 1)) {
                            return;
                        }
                        if (clickFlag) {
                            clickFlag = false;
                            new Handler().postDelayed(() -> clickFlag = true, 1000);
                            Intent intent = new Intent(activity, TurnsGivingActivity.class);
                            intent.putExtra("Doctor", doctor);
                            intent.putExtra("doctor_id", Integer.parseInt(doctor.getId()));
                            activity.startActivity(intent);
                        }

                    });
                    break;
                case canceled:
                    System.out.println();
                    // Same action as the past branch.
                    viewHolder.ll3.setOnClickListener(v -> {
                        if (!Configs.netIsConnect(activity, 1)) {
                            return;
                        }
                        if (clickFlag) {
                            clickFlag = false;
                            new Handler().postDelayed(() -> clickFlag = true, 1000);
                            Intent intent = new Intent(activity, TurnsGivingActivity.class);
                            intent.putExtra("Doctor", doctor);
                            intent.putExtra("doctor_id", Integer.parseInt(doctor.getId()));
                            activity.startActivity(intent);
                        }
                    });
                    break;
                default:

            }

            // Builds a fresh Doctor at click time from the same fields as doctor above and shows a
            // CallToSupportDialog for it; this listener is not behind netIsConnect or clickFlag.
            viewHolder.ll1.setOnClickListener(v -> {
                Doctor doctor1 = new Doctor();
                doctor1.setId(String.valueOf(itemsData.get(i).getDoctor_id()));
                doctor1.setFirst_name(itemsData.get(i).getDoctor_fname());
                doctor1.setLast_name(itemsData.get(i).getDoctor_lname());
                doctor1.setProfile_img((itemsData.get(i).getProfile_img()));
                doctor1.setProficiency(itemsData.get(i).getDoctor_proficiency());
                doctor1.setEducation(itemsData.get(i).getDoctor_education());
                doctor1.setProvince(itemsData.get(i).getDoctor_province());
                doctor1.setCity(itemsData.get(i).getDoctor_city());
                doctor1.setIs_doctor(itemsData.get(i).getIs_doctor());
                doctor1.setMulti_doctor(itemsData.get(i).getMulti_doctor() + "");
                doctor1.setNumber_visit(itemsData.get(i).getDoctor_number_visit());
                doctor1.setSite_url((itemsData.get(i).getSite_url()));
                doctor1.setReserve_tel(itemsData.get(i).getReserve_tel());
                doctor1.setTel(itemsData.get(i).getTel());
                doctor1.setLat(itemsData.get(i).getLat());
                doctor1.setLong(itemsData.get(i).getLong());
                doctor1.setProficiency_description((itemsData.get(i).getProficiency_description()));

                CallToSupportDialog dialog = new CallToSupportDialog(activity, doctor1);
                dialog.show();
            });
            viewHolder.ll2.setOnClickListener(v -> {
                // Both coordinates must be non-zero; a turn with either one equal to 0 gets a
                // toast instead of a map.
                if (itemsData.get(i).getLat() != 0 && itemsData.get(i).getLong() != 0) {
                    directionToDoctor(itemsData.get(i));
                } else {
                    Configs.showToast("لوکیشن این مرکز روی نقشه ثبت نشده", activity);
                    return;
                }
            });
            // Builds a Doctor with more fields than the one above, including address,
            // type_of_activity and user_status_id, and opens DoctorProfileActivity.
            viewHolder.doctor_layout.setOnClickListener(v -> {
                if (!Configs.netIsConnect(activity, 1)) {
                    return;
                }
                if (clickFlag) {
                    clickFlag = false;
                    new Handler().postDelayed(() -> clickFlag = true, 1000);
                    Intent doctor_profile = new Intent(activity, DoctorProfileActivity.class);
                    Doctor doctor1 = new Doctor();
                    doctor1.setId(String.valueOf(itemsData.get(i).getDoctor_id()));
                    doctor1.setFirst_name(itemsData.get(i).getDoctor_fname());
                    doctor1.setLast_name(itemsData.get(i).getDoctor_lname());
                    doctor1.setProfile_img((itemsData.get(i).getProfile_img()));
                    doctor1.setAddress(itemsData.get(i).getAddress());
                    doctor1.setProficiency(itemsData.get(i).getDoctor_proficiency());
                    doctor1.setEducation(itemsData.get(i).getDoctor_education());
                    doctor1.setProvince(itemsData.get(i).getDoctor_province());
                    doctor1.setCity(itemsData.get(i).getDoctor_city());
                    doctor1.setIs_doctor(itemsData.get(i).getIs_doctor());
                    doctor1.setMulti_doctor(itemsData.get(i).getMulti_doctor() + "");
                    doctor1.setNumber_visit(itemsData.get(i).getDoctor_number_visit());
                    doctor1.setSite_url((itemsData.get(i).getSite_url()));
                    doctor1.setReserve_tel(itemsData.get(i).getReserve_tel());
                    doctor1.setTel(itemsData.get(i).getTel());
                    doctor1.setLat(itemsData.get(i).getLat());
                    doctor1.setLong(itemsData.get(i).getLong());
                    doctor1.setType_of_activity(itemsData.get(i).getType_of_activity());
                    doctor1.setUser_status_id(itemsData.get(i).getUser_status_id());
                    doctor1.setProficiency_description((itemsData.get(i).getProficiency_description()));
                    doctor_profile.putExtra("Doctor", doctor1);
                    // limitStatus is sent as 0 from this adapter.
                    doctor_profile.putExtra("limitStatus", 0);
                    // API 21 and later run a shared element transition from the row's icon under
                    // the name thumbnailTransition; older versions start the activity without
                    // options.
                    if (Build.VERSION.SDK_INT >= 21) {
                        viewHolder.icon.setTransitionName("thumbnailTransition");
                        Pair pair = Pair.create(viewHolder.icon, viewHolder.icon.getTransitionName());
                        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, pair);
                        activity.startActivity(doctor_profile, options.toBundle());
                    } else {
                        activity.startActivity(doctor_profile);
                    }
                }
            });
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // isExpanded is captured at bind time, so the click handler toggles relative to
                // the state this row was bound with.
                boolean isExpanded = i == mExpandedPosition;
                viewHolder.gone_layout.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
                viewHolder.more_layout.setActivated(isExpanded);
                viewHolder.more_layout.setOnClickListener(v -> {
                    // Clicking the expanded row stores -1 and collapses it; clicking another row
                    // stores its index, so the row expanded before collapses on rebind.
                    mExpandedPosition = isExpanded ? -1 : i;
                    if (mRecyclerView != null) {
                        TransitionManager.beginDelayedTransition(mRecyclerView);
                    }
                    // notifyDataSetChanged rebinds every row, which reapplies gone_layout
                    // visibility from mExpandedPosition; beginDelayedTransition before it animates
                    // that change.
                    notifyDataSetChanged();
                    // gone_layout has not changed yet here, so an open row gets the text and down
                    // chevron it will need once collapsed and a closed row the reverse; the rebind
                    // then sets them again from the new visibility.
                    if (viewHolder.gone_layout.getVisibility() == View.VISIBLE) {
                        viewHolder.more.setText("بیشـتر");
                        viewHolder.more_icon.setImageResource(R.drawable.chevron_down_dark_gray);
                    } else {
                        viewHolder.more.setText("بستـن");
                        viewHolder.more_icon.setImageResource(R.drawable.chevron_up_dark_gray);
                    }
                });
            } else {
                // Before KitKat each row toggles its own gone_layout directly, so several rows can
                // be open at once and mExpandedPosition is not used.
                viewHolder.more_layout.setOnClickListener(v -> {

                    if (viewHolder.gone_layout.getVisibility() == View.VISIBLE) {
                        viewHolder.gone_layout.setVisibility(View.GONE);
                        viewHolder.more.setText("بیشـتر");
                        viewHolder.more_icon.setImageResource(R.drawable.chevron_down_dark_gray);
                    } else {
                        viewHolder.more.setText("بستـن");
                        viewHolder.gone_layout.setVisibility(View.VISIBLE);
                        viewHolder.more_icon.setImageResource(R.drawable.chevron_up_dark_gray);
                    }
                });
            }

            // Syncs the label and chevron with gone_layout's current visibility: GONE gets the
            // down chevron, any other state the up chevron.
            if (viewHolder.gone_layout.getVisibility() == View.GONE) {
                viewHolder.more.setText("بیشـتر");
                viewHolder.more_icon.setImageResource(R.drawable.chevron_down_dark_gray);
            } else {
                viewHolder.more.setText("بستـن");
                viewHolder.more_icon.setImageResource(R.drawable.chevron_up_dark_gray);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a geo URI centred on the turn's coordinates with a q parameter of the same coordinates
     * plus a label in parentheses; getIs_doctor() == 1 adds a prefix to that label. Uri.encode
     * escapes the spaces and non-ASCII text of the label.
     */
    private void directionToDoctor(Turn item) {
        Uri geoLocation = null;
        if (item.getIs_doctor() == 1) {
            geoLocation = Uri.parse("geo:" + item.getLat() + "," + item.getLong() +
                    "?q=" + Uri.encode(item.getLat() + "," + item.getLong() + "(" + "مطب دکتر" + item.getDoctor_fname() + " " + item.getDoctor_lname() + ")"));
        } else {
            geoLocation = Uri.parse("geo:" + item.getLat() + "," + item.getLong() +
                    "?q=" + Uri.encode(item.getLat() + "," + item.getLong() + "(" + item.getDoctor_fname() + " " + item.getDoctor_lname() + ")"));
        }
        // Without an app for geo URIs, startActivity throws ActivityNotFoundException, which
        // becomes a toast.
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, geoLocation));
        } catch (ActivityNotFoundException e) {
            Configs.showToast("خطایی رخ داده لطفا از نصب بودن اپلیکیشن نقشه اطمینان حاصل کنید", activity);
        }
    }

    /**
     * Sends DELETE to Configs.turn, a slash and the turn id. position is the index bound when the
     * listener was made; removeAt's range notification rebinds later rows so their captured
     * indices match the shortened list.
     */
    private void deleteTurn(final int position, int itemId) {
        MosiReq postReq = new MosiReq(Request.Method.DELETE, (Configs.turn + "/" + itemId),
                response -> {
                    // A cleared response equal to paymentError leaves the turn in the list with a
                    // toast; any other response counts as success, removing the row and reloading
                    // the fragment.
                    if (Configs.getResponseClear(response).equals("paymentError")) {
                        Configs.showToast("این نوبت به علت انجام پرداخت قابل حذف نمی باشد", activity);
                    } else {
                        removeAt(position);
                        fragment.doThisOnCreateFragment();
                        Configs.showToast("نوبت با موفقیت لغو شد", activity);
                    }
                },
                error -> {
                    // Failures leave the list unchanged and only report through ErrorHandler and a
                    // toast.
                    new ErrorHandler(activity, error);
                    Configs.showToast("امکان لغو نوبت وجود ندارد", activity);
                });
        AppController.getInstance(activity).addToRequestQueue(postReq);

    }

    public View getRootView() {
        return rootView;
    }

    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

    // inner class to hold a reference to each item of RecyclerView
    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * bt1 to bt3 and tg0 only receive typefaces here; bt4 to bt7 and ll4 to ll7 are looked up
         * only in future mode and stay null otherwise.
         */
        TextView title_text, more, fullname_text, descrption_text, date_text, hour_text;
        CircleImageView icon;
        LinearLayout doctor_layout, gone_layout, more_layout, ll1, ll2, ll3, ll4, ll5, ll6, ll7;
        TextView tracking_number_text, bt1, bt2, bt3, bt4, bt5, bt6, bt7, tg0, tg1, tg2, tg3;
        private ImageView more_icon;


        /**
         * Reads the outer adapter's activity and mode, so a holder can only be created through an
         * adapter instance.
         */
        ViewHolder(View itemLayoutView) {
            super(itemLayoutView);

            title_text = (TextView) itemLayoutView.findViewById(R.id.title_text);
            fullname_text = (TextView) itemLayoutView.findViewById(R.id.fullname_text);
            descrption_text = (TextView) itemLayoutView.findViewById(R.id.descrption_text);
            date_text = (TextView) itemLayoutView.findViewById(R.id.date_text);
            hour_text = (TextView) itemLayoutView.findViewById(R.id.hour_text);
            icon = (CircleImageView) itemLayoutView.findViewById(R.id.icon);
            doctor_layout = (LinearLayout) itemLayoutView.findViewById(R.id.doctor_layout);
            gone_layout = (LinearLayout) itemLayoutView.findViewById(R.id.gone_layout);
            more_layout = (LinearLayout) itemLayoutView.findViewById(R.id.more_layout);
            tracking_number_text = (TextView) itemLayoutView.findViewById(R.id.tracking_number_text);
            tg0 = (TextView) itemLayoutView.findViewById(R.id.tg0);
            tg1 = (TextView) itemLayoutView.findViewById(R.id.tg1);
            tg2 = (TextView) itemLayoutView.findViewById(R.id.tg2);
            tg3 = (TextView) itemLayoutView.findViewById(R.id.tg3);
            more = (TextView) itemLayoutView.findViewById(R.id.more);
            more_icon = (ImageView) itemLayoutView.findViewById(R.id.more_icon);
            // One TypefaceHelper per holder supplies the Light and Regular fonts applied to each
            // text.
            TypefaceHelper typefaceHelper = new TypefaceHelper(activity);
            tracking_number_text.setTypeface(typefaceHelper.getFont(FontSize.Light));
            tg0.setTypeface(typefaceHelper.getFont(FontSize.Regular));
            tg1.setTypeface(typefaceHelper.getFont(FontSize.Light));
            tg2.setTypeface(typefaceHelper.getFont(FontSize.Light));
            tg3.setTypeface(typefaceHelper.getFont(FontSize.Light));
            more.setTypeface(typefaceHelper.getFont(FontSize.Light));
            title_text.setTypeface(typefaceHelper.getFont(FontSize.Light));
            fullname_text.setTypeface(typefaceHelper.getFont(FontSize.Regular));
            descrption_text.setTypeface(typefaceHelper.getFont(FontSize.Light));
            date_text.setTypeface(typefaceHelper.getFont(FontSize.Light));
            hour_text.setTypeface(typefaceHelper.getFont(FontSize.Light));

            ll1 = (LinearLayout) itemLayoutView.findViewById(R.id.ll1);
            ll2 = (LinearLayout) itemLayoutView.findViewById(R.id.ll2);
            ll3 = (LinearLayout) itemLayoutView.findViewById(R.id.ll3);
            bt1 = (TextView) itemLayoutView.findViewById(R.id.bt1);
            bt2 = (TextView) itemLayoutView.findViewById(R.id.bt2);
            bt3 = (TextView) itemLayoutView.findViewById(R.id.bt3);

            bt1.setTypeface(typefaceHelper.getFont(FontSize.Regular));
            bt2.setTypeface(typefaceHelper.getFont(FontSize.Regular));
            bt3.setTypeface(typefaceHelper.getFont(FontSize.Regular));

            // A TextView with marquee ellipsizing scrolls only while selected or focused, so these
            // six texts are marked selected.
            title_text.setSelected(true);
            fullname_text.setSelected(true);
            descrption_text.setSelected(true);
            date_text.setSelected(true);
            tracking_number_text.setSelected(true);
            hour_text.setSelected(true);

            // Matches the layout choice in onCreateViewHolder: only the future layout is searched
            // for bt4 to bt7 and ll4 to ll7.
            if (mode == TurnCategory.futrue) {
                bt4 = (TextView) itemLayoutView.findViewById(R.id.bt4);
                bt5 = (TextView) itemLayoutView.findViewById(R.id.bt5);
                bt6 = (TextView) itemLayoutView.findViewById(R.id.bt6);
                bt7 = (TextView) itemLayoutView.findViewById(R.id.bt7);
                bt4.setTypeface(typefaceHelper.getFont(FontSize.Regular));
                bt5.setTypeface(typefaceHelper.getFont(FontSize.Regular));
                bt6.setTypeface(typefaceHelper.getFont(FontSize.Regular));
                bt7.setTypeface(typefaceHelper.getFont(FontSize.Regular));
                ll4 = (LinearLayout) itemLayoutView.findViewById(R.id.ll4);
                ll5 = (LinearLayout) itemLayoutView.findViewById(R.id.ll5);
                ll6 = (LinearLayout) itemLayoutView.findViewById(R.id.ll6);
                ll7 = (LinearLayout) itemLayoutView.findViewById(R.id.ll7);
            }
        }
    }


    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // Reads the live list size, so a removal by removeAt is reflected at once.
        return itemsData.size();

    }

    /**
     * Removes the Turn, notifies the removal, then marks everything from position on as changed so
     * those rows rebind and their listeners capture updated indices; removing index 2 of 5 leaves
     * 4 items and rebinds from index 2 on.
     */
    private void removeAt(int position) {
        itemsData.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, itemsData.size());
        itemsData.size();
    }

    /**
     * Set while checkGps builds and connects a client, then cleared at the end of that method.
     */
    private GoogleApiClient googleApiClient;

    /**
     * Builds and connects a GoogleApiClient, then asks the Settings API whether a high-accuracy
     * location request is satisfied. When the result needs resolution, the system dialog is
     * started for the activity with request code 1000, so the user's answer arrives in that
     * activity's onActivityResult; success and unavailable settings do nothing.
     */
    private void checkGps() {
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(activity).addApi(LocationServices.API)
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected(@Nullable Bundle bundle) {

                        }

                        @Override
                        public void onConnectionSuspended(int i) {

                        }
                    }).addOnConnectionFailedListener(connectionResult -> {
                    }).build();

            // connect() returns before the connection is made; the settings check below is
            // requested right after.
            googleApiClient.connect();

            // High accuracy with a 30 000 ms interval and 5 000 ms fastest interval is the request
            // whose settings are checked.
            LocationRequest locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequest.setInterval(30 * 1000);
            locationRequest.setFastestInterval(5 * 1000);
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().
                    addLocationRequest(locationRequest);
            // setAlwaysShow(true) asks for the resolution dialog without a never option.
            builder.setAlwaysShow(true);

            PendingResult<LocationSettingsResult> result =
                    LocationServices.SettingsApi.checkLocationSettings(googleApiClient,
                            builder.build());
            // The callback runs later with the settings status; its switch handles success,
            // resolution required and change unavailable.
            result.setResultCallback(result1 -> {
                final Status status = result1.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied. But could be fixed by showing the user
                        // a dialog.
                        try {
                            // Show the dialog by calling startResolutionForResult().
                            status.startResolutionForResult(activity, 1000);

                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.

                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // Location settings are not satisfied, and there is no way to fix them here.
                        break;
                }
            });
            // Clearing the field right after queuing the check means the null test above passes on
            // every call, so each call builds and connects its own client.
            googleApiClient = null;
        }
    }


}
