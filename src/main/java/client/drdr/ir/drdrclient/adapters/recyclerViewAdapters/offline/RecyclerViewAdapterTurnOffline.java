/*
 * Binds a list of Turn records into RecyclerView rows whose layout depends on the TurnCategory
 * fixed at construction: future, canceled or past. Each bind fills doctor and patient text and
 * loads the profile image from Picasso's cache only, greying it for past turns. It also turns the
 * epoch-seconds start or suspend time into an Iranian date through CalendarTool. Row buttons open
 * a support dialog with a Doctor rebuilt from the turn or a map app through a geo URI; future rows
 * can also add a calendar event or open DownloadTurnActivity. On KitKat and newer, expansion is
 * shared through mExpandedPosition and the RecyclerView captured on attach, so at most one row is
 * open.
 */
package client.drdr.ir.drdrclient.adapters.recyclerViewAdapters.offline;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.text.Html;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import client.drdr.ir.drdrclient.R;
import client.drdr.ir.drdrclient.configs.Configs;
import client.drdr.ir.drdrclient.controllers.AppController;
import client.drdr.ir.drdrclient.enums.Event;
import client.drdr.ir.drdrclient.enums.FontSize;
import client.drdr.ir.drdrclient.enums.TurnCategory;
import client.drdr.ir.drdrclient.models.Doctor;
import client.drdr.ir.drdrclient.models.Turn;
import client.drdr.ir.drdrclient.ui.activities.DownloadTurnActivity;
import client.drdr.ir.drdrclient.ui.alertDialogs.CallToSupportDialog;
import client.drdr.ir.drdrclient.utils.CalendarTool;
import client.drdr.ir.drdrclient.utils.TypefaceHelper;

import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.hdodenhof.circleimageview.CircleImageView;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.jetbrains.annotations.NotNull;

public class RecyclerViewAdapterTurnOffline extends
        RecyclerView.Adapter<RecyclerViewAdapterTurnOffline.ViewHolder> {
    /**
     * Stored by reference from the constructor. getItemCount reads its size, and both binding and
     * the click lambdas index into it by adapter position, the lambdas at click time.
     */
    private ArrayList<Turn> itemsData;
    public Activity activity;
    /**
     * Position of the single expanded row, or -1 when none is open. Only the KitKat-and-newer
     * expand branch reads or writes it.
     */
    private int mExpandedPosition = -1;
    /**
     * Only stored and returned through the getter and setter below; nothing else in this class
     * reads it.
     */
    private View rootView;
    /**
     * Stays null until onAttachedToRecyclerView runs. The expand click checks for null before
     * starting a transition on it.
     */
    private RecyclerView mRecyclerView;
    /**
     * Fixed for the adapter's lifetime. It picks the inflated layout, which views the ViewHolder
     * looks up, and which bind branches run, so every row of one adapter is the same kind.
     */
    private TurnCategory mode;

    @Override
    public void onAttachedToRecyclerView(@NotNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
    }

    public RecyclerViewAdapterTurnOffline(TurnCategory mode, ArrayList<Turn> itemsData, Activity activity) {
        this.itemsData = itemsData;
        this.activity = activity;
        this.mode = mode;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = null;
        // viewType is ignored, so the layout depends only on mode and all rows share it.
        switch (mode) {
            case futrue:
                v = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.recycler_view_item_turn_future_new_offline, null);
                break;
            case canceled:
                v = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.recycler_view_item_turn_canceld_new_offline, null);
                break;
            case past:
                v = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.recycler_view_item_turn_past_new_offline, null);
                break;
        }
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        try {
            // The visitor doctor's proficiency is preferred over the doctor's own. If both are
            // null, the title is left empty.
            if (itemsData.get(position).getVisitor_doctor_proficiency() != null) {
                // Html.fromHtml renders the span as a coloured prefix before the proficiency; this
                // branch also makes the prefix bold.
                holder.title_text.setText(Html.fromHtml("<span style='color:#455a64;font-weight:900'>نوع نوبت : </span>" + itemsData.get(position).getVisitor_doctor_proficiency()));
            } else {
                if (itemsData.get(position).getDoctor_proficiency() != null) {
                    holder.title_text.setText(Html.fromHtml("<span style='color:#455a64'>نوع نوبت : </span>" + itemsData.get(position).getDoctor_proficiency()));
                } else {
                    holder.title_text.setText("");
                }
            }


            // The visitor doctor's name wins whenever its first name is non-null, even if the last
            // name is null. is_doctor == 1 adds the title prefix, e.g. first "Ali" and last
            // "Rezaei" give the prefix followed by "Ali Rezaei".
            if (itemsData.get(position).getVisitor_doctor_fname() != null) {
                if (itemsData.get(position).getIs_doctor() == 1) {
                    holder.fullname_text.setText("دکتر " + itemsData.get(position).getVisitor_doctor_fname() + " " + itemsData.get(position).getVisitor_doctor_lname());
                } else {
                    holder.fullname_text.setText(itemsData.get(position).getVisitor_doctor_fname() + " " + itemsData.get(position).getVisitor_doctor_lname());
                }
            } else {
                if (itemsData.get(position).getIs_doctor() == 1) {
                    holder.fullname_text.setText("دکتر " + itemsData.get(position).getDoctor_fname() + " " + itemsData.get(position).getDoctor_lname());
                } else {
                    holder.fullname_text.setText(itemsData.get(position).getDoctor_fname() + " " + itemsData.get(position).getDoctor_lname());
                }
            }

            // The description starts as education plus proficiency from the visitor or doctor
            // fields. A proficiency_description replaces it when it is non-null, is not the
            // literal text "null" and has at least two characters, e.g. "ab" replaces it but "a"
            // does not.
            if (itemsData.get(position).getVisitor_doctor_education() != null) {
                holder.descrption_text.setText(itemsData.get(position).getVisitor_doctor_education() + " " + itemsData.get(position).getVisitor_doctor_proficiency());
                String proficiency_description = itemsData.get(position).getProficiency_description();
                if (proficiency_description != null && !"null".equals(proficiency_description) && proficiency_description.length() >= 2){
                    holder.descrption_text.setText(proficiency_description);
                }
            } else {
                holder.descrption_text.setText(itemsData.get(position).getDoctor_education() + " " + itemsData.get(position).getDoctor_proficiency());
                String proficiency_description = itemsData.get(position).getProficiency_description();
                if (proficiency_description != null && !"null".equals(proficiency_description) && proficiency_description.length() >= 2){
                    holder.descrption_text.setText(proficiency_description);
                }
            }

            // Java string concatenation turns a null patient field into the text "null", so such
            // values show up literally instead of failing.
            holder.tg1.setText(Html.fromHtml("<span style='color:#455a64'>نام و نام خانوادگی : </span>" + itemsData.get(position).getFirst_name() + " " + itemsData.get(position).getLast_name()));
            holder.tg2.setText(Html.fromHtml("<span style='color:#455a64'>کد ملی : </span>" + itemsData.get(position).getNational_code()));
            holder.tg3.setText(Html.fromHtml("<span style='color:#455a64'>شماره موبایل : </span>" + itemsData.get(position).getMobile()));
            holder.tracking_number_text.setText(Html.fromHtml("<span style='color:#455a64'>شماره پیگیری : </span>" + itemsData.get(position).getTracking_number()));

            // Placeholder choice: is_doctor 1 with gender 0 uses p1_1, is_doctor 1 with any other
            // gender uses p1_0, and any non-doctor uses p1.
            int rid;
            if (itemsData.get(position).getIs_doctor() == 1) {
                if (itemsData.get(position).getGender() == 0) {
                    rid = R.drawable.p1_1;
                } else {
                    rid = R.drawable.p1_0;
                }
            } else {
                rid = R.drawable.p1;
            }

            RequestCreator creator = Picasso.get().load(itemsData.get(position).getProfile_img()).
                    placeholder(rid);
            // NetworkPolicy.OFFLINE tells Picasso to skip the network and serve the image only
            // from its cache, which suits the offline list.
            creator.networkPolicy(NetworkPolicy.OFFLINE).into(holder.icon);

            // Saturation 0 turns the image greyscale. Because mode is fixed per adapter, every row
            // of a past adapter gets the filter and rows of the other adapters never do.
            if (mode == TurnCategory.past) {
                ColorMatrix matrix = new ColorMatrix();
                matrix.setSaturation(0);
                ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                holder.icon.setColorFilter(filter);
            }

            // A null or non-numeric time string ends this block early, so the date and hour text
            // stay empty for this bind. The rest of the row still binds.
            holder.date_text.setText("");
            // Both fields are cleared first so a recycled holder cannot keep the previous row's
            // date or hour when this row's time fails to parse.
            holder.hour_text.setText("");
            try {
                Timestamp timestamp = null;

                // start_time is preferred, with suspend_time used only when start_time is null.
                // Both are epoch seconds as strings, e.g. "1700000000" becomes 1700000000000
                // milliseconds.
                if (itemsData.get(position).getStart_time() != null) {
                    timestamp = new Timestamp(Long.parseLong(itemsData.get(position).getStart_time()) * 1000);
                }
                else if (itemsData.get(position).getSuspend_time() != null) {
                    timestamp = new Timestamp(Long.parseLong(itemsData.get(position).getSuspend_time()) * 1000);
                }

                // These formats use the default locale and time zone. A single "y" formats the
                // full year, so the parsed values are a plain year, a month from 1 to 12 and a day
                // of month.
                SimpleDateFormat dayFormat = new SimpleDateFormat("d");
                SimpleDateFormat monthFormat = new SimpleDateFormat("M");
                SimpleDateFormat yearFormat = new SimpleDateFormat("y");

                if (timestamp != null) {
                    int day = Integer.parseInt(dayFormat.format(timestamp));
                    int month = Integer.parseInt(monthFormat.format(timestamp));
                    int year = Integer.parseInt(yearFormat.format(timestamp));

                    // CalendarTool gets the Gregorian date with a 1-based month, matching what the
                    // "M" format gives, and returns the Iranian date string shown in date_text.
                    CalendarTool calendarTool = new CalendarTool();
                    calendarTool.setGregorianDate(year, month, day);

                    holder.date_text.setText(Html.fromHtml("<span style='color:#455a64'>تاریخ : </span>" + calendarTool.getIranianDate()));
                    holder.hour_text.setText(Html.fromHtml("<span style='color:#455a64'>ساعت : </span>" + itemsData.get(position).getTurn_hour()));
                    // Canceled rows replace the turn hour with the suspend hour, set as plain text
                    // without the HTML prefix.
                    if (mode == TurnCategory.canceled)
                        holder.hour_text.setText("ساعت :   " + itemsData.get(position).getTurn_hour_suspend());
                }


            } catch (Exception e) {
                e.printStackTrace();
            }

            if (mode == TurnCategory.futrue) {
                // A turn without a time gets no calendar action, not the one of the row bound before.
                holder.ll6.setOnClickListener(null);
                try {
                    // The time is parsed again here in its own try, so a failure leaves ll6 with
                    // the null listener set just above while the rest of the row still binds.
                    Timestamp timestamp = null;

                    if (itemsData.get(position).getStart_time() != null) {
                        timestamp = new Timestamp(Long.parseLong(itemsData.get(position).getStart_time()) * 1000);
                    }
                    else if (itemsData.get(position).getSuspend_time() != null) {
                        timestamp = new Timestamp(Long.parseLong(itemsData.get(position).getSuspend_time()) * 1000);
                    }

                    SimpleDateFormat yearFormat = new SimpleDateFormat("y");
                    // Zero-padded patterns such as "MM" and "dd" still parse to plain ints, e.g.
                    // "07" gives 7. "HH" gives a 24-hour value from 0 to 23.
                    SimpleDateFormat monthFormat = new SimpleDateFormat("MM");
                    SimpleDateFormat dayFormat = new SimpleDateFormat("dd");
                    SimpleDateFormat hourFormat = new SimpleDateFormat("HH");
                    SimpleDateFormat minuteFormat = new SimpleDateFormat("m");

                    if (timestamp != null) {
                        int day = Integer.parseInt(dayFormat.format(timestamp));
                        int month = Integer.parseInt(monthFormat.format(timestamp));
                        int year = Integer.parseInt(yearFormat.format(timestamp));

                        int hour = Integer.parseInt(hourFormat.format(timestamp));
                        int minute = Integer.parseInt(minuteFormat.format(timestamp));

                        // The parsed ints are effectively final locals, so the lambda captures
                        // this row's values at bind time.
                        holder.ll6.setOnClickListener(view -> {
                            try {
                                Calendar beginTime = Calendar.getInstance();
                                Calendar endTime = Calendar.getInstance();
                                // Calendar months are 0-based, hence month - 1. set leaves seconds
                                // and milliseconds as they were in the current time from
                                // getInstance.
                                beginTime.set(year, month - 1, day, hour, minute);
                                // The event normally lasts one hour, e.g. 14:30 to 15:30. A start
                                // in hour 23 instead ends one minute later, e.g. 23:30 to 23:31.
                                if (hour < 23)
                                    endTime.set(year, month - 1, day, hour + 1, minute);
                                else
                                    endTime.set(year, month - 1, day, hour, minute + 1);

                                // The insert intent fills title, description and location from the
                                // doctor_* fields and address, not the visitor fields, and sets
                                // the event as busy with a 60-minute reminder.
                                Intent intent = new Intent(Intent.ACTION_INSERT)
                                        .setData(CalendarContract.Events.CONTENT_URI)
                                        .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME,
                                                beginTime.getTimeInMillis())
                                        .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime.getTimeInMillis())
                                        .putExtra(CalendarContract.Events.TITLE, "نوبت " + itemsData.get(position).getDoctor_fname() + " " + itemsData.get(position).getDoctor_lname())
                                        .putExtra(CalendarContract.Events.DESCRIPTION, itemsData.get(position).getDoctor_education() + " " + itemsData.get(position).getDoctor_proficiency() + "\n" + "شماره پیگیری :‌ " + itemsData.get(position).getTracking_number())
                                        .putExtra(CalendarContract.Events.EVENT_LOCATION, itemsData.get(position).getAddress())
                                        .putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY)
                                        .putExtra(CalendarContract.Reminders.EVENT_ID, "یادآوری نوبت")
                                        .putExtra(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_DEFAULT)
                                        .putExtra(CalendarContract.Reminders.MINUTES, 60);
                                // Without a calendar app this throws ActivityNotFoundException,
                                // which the generic catch turns into the toast below.
                                activity.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Configs.showToast("خطایی رخ داده لطفا از نصب بودن اپلیکیشن تقویم اطمینان حاصل کنید", activity);
                            } finally {
                                // The finally block logs the event whether or not the calendar
                                // launch succeeded.
                                AppController.logEvent( Event.AddTurnToCalendar, activity);
                            }
                        });
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }

                // ll7 is only looked up for future rows, which is why this listener is set only
                // inside the future branch.
                holder.ll7.setOnClickListener(view -> {
                    Intent intent = new Intent(activity, DownloadTurnActivity.class);
                    // Passing the Turn as an extra requires Turn to be Serializable or Parcelable,
                    // because only those putExtra overloads accept an object.
                    intent.putExtra("turn", itemsData.get(position));
                    activity.startActivity(intent);
                });
            }

            // The Doctor is assembled only from the turn's doctor fields and contact data. id and
            // multi_doctor go through String.valueOf to fit the Doctor setters.
            holder.ll1.setOnClickListener(view -> {
                Doctor doctor = new Doctor();
                doctor.setId(String.valueOf(itemsData.get(position).getDoctor_id()));
                doctor.setFirst_name(itemsData.get(position).getDoctor_fname());
                doctor.setLast_name(itemsData.get(position).getDoctor_lname());
                doctor.setProfile_img(itemsData.get(position).getProfile_img());
                doctor.setProficiency(itemsData.get(position).getDoctor_proficiency());
                doctor.setEducation(itemsData.get(position).getDoctor_education());
                doctor.setProvince(itemsData.get(position).getDoctor_province());
                doctor.setCity(itemsData.get(position).getDoctor_city());
                doctor.setIs_doctor(itemsData.get(position).getIs_doctor());
                doctor.setMulti_doctor(String.valueOf(itemsData.get(position).getMulti_doctor()));
                doctor.setNumber_visit(itemsData.get(position).getDoctor_number_visit());
                doctor.setSite_url(itemsData.get(position).getSite_url());
                doctor.setReserve_tel(itemsData.get(position).getReserve_tel());
                doctor.setTel(itemsData.get(position).getTel());
                doctor.setLat(itemsData.get(position).getLat());
                doctor.setLong(itemsData.get(position).getLong());
                doctor.setProficiency_description(itemsData.get(position).getProficiency_description());

                CallToSupportDialog callToSupportDialog = new CallToSupportDialog(activity, doctor);
                callToSupportDialog.show();
            });

            holder.ll2.setOnClickListener(view -> {
                // A coordinate of exactly 0.0 counts as unset, so either one being zero shows the
                // toast instead of opening a map.
                if (itemsData.get(position).getLat() == 0.0 || itemsData.get(position).getLong() == 0.0)
                    Configs.showToast("لوکیشن این مرکز روی نقشه ثبت نشده", activity);
                else
                    directionToDoctor(itemsData.get(position));
            });

            //handle expand view
            final boolean isExpanded = position == mExpandedPosition;
            // On KitKat and newer, a click stores this position, or -1 when closing the open row,
            // then notifyDataSetChanged rebinds every row so only the stored one is visible. Older
            // versions toggle the holder's own gone_layout directly and never touch
            // mExpandedPosition.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                holder.gone_layout.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
                holder.more_layout.setActivated(isExpanded);
                holder.more_layout.setOnClickListener(v -> {
                    mExpandedPosition = isExpanded ? -1 : position;
                    if (mRecyclerView != null)
                        TransitionManager.beginDelayedTransition(mRecyclerView);
                    notifyDataSetChanged();
                    // The rebind requested above runs later, so this reads the visibility from
                    // before the click. The label and chevron are set again by the block at the
                    // end of bind when the row is rebound.
                    if (holder.gone_layout.getVisibility() == View.VISIBLE) {
                        holder.more.setText("بیشـتر");
                        holder.more_icon.setImageResource(R.drawable.chevron_down_dark_gray);
                    } else {
                        holder.more.setText("بسـتن");
                        holder.more_icon.setImageResource(R.drawable.chevron_up_dark_gray);
                    }
                });
            } else {

                holder.more_layout.setOnClickListener(view -> {
                    if (holder.gone_layout.getVisibility() == View.VISIBLE) {
                        holder.gone_layout.setVisibility(View.GONE);
                        holder.more.setText("بیشـتر");
                        holder.more_icon.setImageResource(R.drawable.chevron_down_dark_gray);
                    } else {
                        holder.more.setText("بسـتن");
                        holder.gone_layout.setVisibility(View.VISIBLE);
                        holder.more_icon.setImageResource(R.drawable.chevron_up_dark_gray);
                    }
                });

            }
            // Brings the label and chevron in line with gone_layout's visibility on every bind,
            // whichever branch above ran.
            if (holder.gone_layout.getVisibility() == View.GONE) {
                holder.more.setText("بیشـتر");
                holder.more_icon.setImageResource(R.drawable.chevron_down_dark_gray);
            } else {
                holder.more.setText("بسـتن");
                holder.more_icon.setImageResource(R.drawable.chevron_up_dark_gray);
            }
        }catch (Exception ex){
            // Any exception while binding is printed and the row stays partly bound; there is no
            // fallback content.
            ex.printStackTrace();
        }
    }

    /**
     * Declared as an inner class so the constructor can read the adapter's activity and mode. tg0
     * and doctor_layout are looked up but this adapter's binding never writes them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView title_text, fullname_text, descrption_text, date_text, hour_text;
        CircleImageView icon;
        LinearLayout doctor_layout,gone_layout,more_layout;
        TextView tracking_number_text,tg0,tg1,tg2,tg3,more,bt1,bt2,bt6,bt7;
        ImageView more_icon;
        LinearLayout ll1,ll2,ll6,ll7;

        ViewHolder(View itemView) {
            super(itemView);
            title_text = itemView.findViewById(R.id.title_text);
            fullname_text = itemView.findViewById(R.id.fullname_text);
            descrption_text = itemView.findViewById(R.id.descrption_text);
            date_text = itemView.findViewById(R.id.date_text);
            hour_text = itemView.findViewById(R.id.hour_text);
            icon = itemView.findViewById(R.id.icon);
            doctor_layout = itemView.findViewById(R.id.doctor_layout);
            gone_layout = itemView.findViewById(R.id.gone_layout);
            more_layout = itemView.findViewById(R.id.more_layout);
            tracking_number_text= itemView.findViewById(R.id.tracking_number_text);
            tg0 = itemView.findViewById(R.id.tg0);
            tg1 = itemView.findViewById(R.id.tg1);
            tg2 = itemView.findViewById(R.id.tg2);
            tg3 = itemView.findViewById(R.id.tg3);
            more = itemView.findViewById(R.id.more);
            more_icon = itemView.findViewById(R.id.more_icon);
            // One TypefaceHelper is created per holder and supplies the Light and Regular fonts
            // applied to the text views below.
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
            ll1 = itemView.findViewById(R.id.ll1);
            ll2 = itemView.findViewById(R.id.ll2);
            bt1 = itemView.findViewById(R.id.bt1);
            bt2 = itemView.findViewById(R.id.bt2);
            bt1.setTypeface(typefaceHelper.getFont(FontSize.Regular));
            bt2.setTypeface(typefaceHelper.getFont(FontSize.Regular));

            // setSelected(true) is what lets a TextView whose layout uses marquee ellipsizing
            // scroll long text.
            title_text.setSelected(true);
            fullname_text.setSelected(true);
            descrption_text.setSelected(true);
            date_text.setSelected(true);
            tracking_number_text.setSelected(true);
            hour_text.setSelected(true);

            // bt6, bt7, ll6 and ll7 exist only in the future layout, so they stay null in the
            // other modes. Binding touches ll6 and ll7 only when mode is future.
            if (mode == TurnCategory.futrue){
                bt6 = itemView.findViewById(R.id.bt6);
                bt7 = itemView.findViewById(R.id.bt7);
                bt6.setTypeface(typefaceHelper.getFont(FontSize.Regular));
                bt7.setTypeface(typefaceHelper.getFont(FontSize.Regular));
                ll6 = itemView.findViewById(R.id.ll6);
                ll7 = itemView.findViewById(R.id.ll7);
            }
        }
    }

    @Override
    public int getItemCount() {
        // The count comes straight from the shared list, so any change to the list needs a notify
        // call for the RecyclerView to see it.
        return itemsData.size();
    }

    /**
     * Builds a geo URI centred on the turn's coordinates, with a q query of "lat,long(label)" so
     * the map pin carries a label. For example, 35.7 and 51.4 give "geo:35.7,51.4?q=" followed by
     * the percent-encoded "35.7,51.4(label)". The label is the doctor's name, with a prefix added
     * when is_doctor is 1.
     */
    private void directionToDoctor(Turn turn){
        Uri gmmIntentUri;
        if(turn.getIs_doctor() ==1){
            // label the position on the map with the office name
            gmmIntentUri = Uri.parse("geo:"+turn.getLat()+","+turn.getLong()+"?q=" + Uri.encode(
                    turn.getLat()+","+turn.getLong() +"(مطب دکتر" + turn.getDoctor_fname() + " " + turn.getDoctor_lname() +")"));
        }
        else{
            gmmIntentUri = Uri.parse("geo:"+turn.getLat()+","+turn.getLong()+"?q=" + Uri.encode(
                    turn.getLat()+","+turn.getLong() +"(" + turn.getDoctor_fname() + " " + turn.getDoctor_lname() +")"));
        }

// Create an Intent from gmmIntentUri. Set the action to ACTION_VIEW
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
// Attempt to start an activity that can handle the Intent
        try {
            // The map app is launched from the adapter's activity, so this works only while that
            // activity is valid.
            activity.startActivity(mapIntent);
        } catch (ActivityNotFoundException e) {
            // Only ActivityNotFoundException is caught here; any other failure from startActivity
            // propagates to the click handler.
            Configs.showToast("خطایی رخ داده لطفا از نصب بودن اپلیکیشن نقشه اطمینان حاصل کنید", activity);
        }

    }

    /**
     * @return the rootView
     */
    public View getRootView() {
        // Returns whatever setRootView last stored, or null if it was never called.
        return rootView;
    }

    /**
     * @param rootView the rootView to set
     */
    public void setRootView(View rootView) {
        this.rootView = rootView;
    }
}
