/*
 * Shows one booked turn, passed as a serialized Turn in the launching intent, as a card of doctor
 * and patient details, and lets the user save or share it. onCreate fills the text views from the
 * Turn, preferring visitor-doctor fields when present and turning the turn's epoch-second time
 * into an Iranian calendar date. Download renders the card to a PNG under the external Pictures
 * folder. Share does the same and attaches the image below API 24, or sends text only from API 24
 * on. When write permission is missing, two flags record the requested action so
 * onRequestPermissionsResult can run it afterwards.
 */
package client.drdr.ir.drdrclient.ui.activities;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import client.drdr.ir.drdrclient.R;
import client.drdr.ir.drdrclient.configs.Configs;
import client.drdr.ir.drdrclient.controllers.AppController;
import client.drdr.ir.drdrclient.enums.Event;
import client.drdr.ir.drdrclient.enums.FontSize;
import client.drdr.ir.drdrclient.models.Turn;
import client.drdr.ir.drdrclient.ui.alertDialogs.PermissionsDialog;
import client.drdr.ir.drdrclient.utils.CalendarTool;
import client.drdr.ir.drdrclient.utils.TypefaceHelper;

import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;

public class DownloadTurnActivity extends AppCompatActivity {
    /**
     * Set once in onCreate from the intent extras; every text view, the share text and the saved
     * file name read from it.
     */
    private Turn       turn;
    TextView           title_text;
    TextView           fullname_text;
    TextView           descrption_text;
    LinearLayout       gone_layout;
    TextView           tracking_number_text;
    TextView           date_text;
    TextView           tg0;
    TextView           tg1;
    TextView           tg2;
    TextView           tg3;
    TextView           hour_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_download_turn);

        AppController.logEvent(Event.DownloadTurn, this);
        Bundle extra = getIntent().getExtras();
        // The caller must put the Turn under the key "turn". getExtras is used without a null
        // check, so the screen needs extras to start.
        turn = (Turn) extra.getSerializable("turn");


        ImageView drdr_icon = (ImageView) findViewById(R.id.drdr_icon);
        Picasso.get().load(R.drawable.splash_logo).into(drdr_icon);

        title_text= (TextView) findViewById(R.id.title_text);
        fullname_text= (TextView) findViewById(R.id.fullname_text);
        descrption_text= (TextView) findViewById(R.id.descrption_text);
        date_text= (TextView) findViewById(R.id.date_text);
        hour_text= (TextView) findViewById(R.id.hour_text);
        gone_layout= (LinearLayout) findViewById(R.id.gone_layout);
        tracking_number_text= (TextView) findViewById(R.id.tracking_number_text);
        tg0= (TextView) findViewById(R.id.tg0);
        tg1= (TextView) findViewById(R.id.tg1);
        tg2= (TextView) findViewById(R.id.tg2);
        tg3= (TextView) findViewById(R.id.tg3);


        // tg0 and the doctor's full name get the Regular weight; every other text view gets Light.
        TypefaceHelper typefaceHelper=new TypefaceHelper(this);

        tracking_number_text.setTypeface(typefaceHelper.getFont(FontSize.Light));
        tg0.setTypeface(typefaceHelper.getFont(FontSize.Regular));
        tg1.setTypeface(typefaceHelper.getFont(FontSize.Light));
        tg2.setTypeface(typefaceHelper.getFont(FontSize.Light));
        tg3.setTypeface(typefaceHelper.getFont(FontSize.Light));
        title_text.setTypeface(typefaceHelper.getFont(FontSize.Light));
        fullname_text.setTypeface(typefaceHelper.getFont(FontSize.Regular));
        descrption_text.setTypeface(typefaceHelper.getFont(FontSize.Light));
        date_text.setTypeface(typefaceHelper.getFont(FontSize.Light));
        hour_text.setTypeface(typefaceHelper.getFont(FontSize.Light));


        ImageView back=findViewById(R.id.back);
        back.setOnClickListener(v->onBackPressed());


        // The title prefers the visitor doctor's proficiency and falls back to the doctor's own.
        // When both are null, the layout's own text stays. Only the visitor branch adds
        // font-weight 900 to the label span.
        if(turn.getVisitor_doctor_proficiency()!=null) {
            String title = "<span style='color:#455a64;font-weight:900'>" + "نوع نوبت : " + "</span>" + turn.getVisitor_doctor_proficiency();
            title_text.setText(Html.fromHtml(title));
        }else if(turn.getDoctor_proficiency()!=null){
            String title = "<span style='color:#455a64'>" + "نوع نوبت : " + "</span>" + turn.getDoctor_proficiency();
            title_text.setText(Html.fromHtml(title));
        }

        // A non-null visitor first name switches the whole name to the visitor fields. An
        // is_doctor of 1 adds the doctor prefix; any other value shows the bare name.
        if(turn.getVisitor_doctor_fname()!=null){


            if (turn.getIs_doctor() == 1) {
                fullname_text.setText("دکتر " + turn.getVisitor_doctor_fname() + " " + turn.getVisitor_doctor_lname());
            }else {
                fullname_text.setText(turn.getVisitor_doctor_fname() + " " + turn.getVisitor_doctor_lname());
            }
        }else {
            if (turn.getIs_doctor() == 1) {
                fullname_text.setText("دکتر " + turn.getDoctor_fname() + " " + turn.getDoctor_lname());
            }else {
                fullname_text.setText(turn.getDoctor_fname() + " " + turn.getDoctor_lname());
            }
        }

        // The default description is education plus proficiency, taken from the same source as the
        // name. A proficiency_description replaces it only when it is non-null, is not the literal
        // text "null" and is at least two characters long; for example "A" is ignored while "ENT"
        // replaces the default.
        if(turn.getVisitor_doctor_education()!=null){
            descrption_text.setText(turn.getVisitor_doctor_education()+" "+turn.getVisitor_doctor_proficiency());

            String proficiency_description = turn.getProficiency_description();

            if (proficiency_description != null && !proficiency_description.equals("null") && proficiency_description.length() >= 2) {
                descrption_text.setText(proficiency_description);
            }
        }else {
            descrption_text.setText(turn.getDoctor_education()+" "+turn.getDoctor_proficiency());

            String proficiency_description = turn.getProficiency_description();

            if (proficiency_description != null && !proficiency_description.equals("null") && proficiency_description.length() >= 2) {
                descrption_text.setText(proficiency_description);
            }
        }
        // Patient lines use the same pattern as the title: a grey label span, then the raw value,
        // rendered through Html.fromHtml.
        String fullName = "<span style='color:#455a64'>" + "نام و نام خانوادگی : " + "</span>" + turn.getFirst_name() + " " + turn.getLast_name();
        String nationalCode = "<span style='color:#455a64'>" + "کد ملی : " + "</span>" + turn.getNational_code();
        String mobile = "<span style='color:#455a64'>" + "شماره موبایل : " + "</span>" + turn.getMobile();
        String trackingNumber = "<span style='color:#455a64'>" + "شماره پیگیری : " + "</span>" + turn.getTracking_number();

        tg1.setText(Html.fromHtml(fullName));
        tg2.setText(Html.fromHtml(nationalCode));
        tg3.setText(Html.fromHtml(mobile));
        tracking_number_text.setText(Html.fromHtml(trackingNumber));

        // Any parse or conversion failure is caught here, so the rest of onCreate, including the
        // button listeners, still runs. The date and hour views then keep their layout text.
        try {
            Timestamp timestamp = null;
            // Times are epoch seconds stored as strings; multiplying by 1000 gives the
            // milliseconds Timestamp expects, so "90" becomes 90000 ms. start_time wins over
            // suspend_time. With both null, no date or hour is shown.
            if (turn.getStart_time() != null){
               timestamp = new Timestamp(Long.parseLong(turn.getStart_time()) * 1000);
            }else if(turn.getSuspend_time() != null){
               timestamp = new Timestamp(Long.parseLong(turn.getSuspend_time()) * 1000);
            }
            // Single-letter patterns give unpadded numbers, and a "y" other than "yy" yields the
            // full year, so each part parses straight to an int. Formatting uses the device's
            // default time zone.
            SimpleDateFormat simpleDateFormatDay = new SimpleDateFormat("d");
            SimpleDateFormat simpleDateFormatMonth = new SimpleDateFormat("M");
            SimpleDateFormat simpleDateFormatYear = new SimpleDateFormat("y");
            if (timestamp != null) {
                int day = Integer.parseInt(simpleDateFormatDay.format(timestamp));
                int month = Integer.parseInt(simpleDateFormatMonth.format(timestamp));
                int year = Integer.parseInt(simpleDateFormatYear.format(timestamp));
                // CalendarTool receives the Gregorian parts, with the month from 1 to 12 as
                // pattern M formats it, and supplies the Iranian date string.
                CalendarTool cal = new CalendarTool();
                cal.setGregorianDate(year, month, day);
                String d = "<span style='color:#455a64'>" + "تاریخ : " + "</span>" + cal.getIranianDate();
                // The hour is not derived from the timestamp. turn_hour is shown as stored, and
                // only when a timestamp exists.
                String h = "<span style='color:#455a64'>" + "ساعت : " + "</span>" + turn.getTurn_hour();
                date_text.setText(Html.fromHtml(d));
                hour_text.setText(Html.fromHtml(h));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        CardView download = (CardView) findViewById(R.id.download);
        CardView share = (CardView) findViewById(R.id.share);

        download.setOnClickListener(view -> {
            // Below API 23, storage permission is granted at install, so the card is saved
            // directly. From API 23 on, a runtime check comes first.
            if (Build.VERSION.SDK_INT >= 23) {
                if (checkSelfPermission(WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    /* Code here executes on main thread after user presses button */
                    downloadTurn();
                }else {
                    // The flags are set so that exactly one is true, telling
                    // onRequestPermissionsResult which action to resume.
                    backFromShare=false;
                    backFromDownload=true;
                    getPermission();
                }
            }else {
                downloadTurn();
            }

        });


        share.setOnClickListener(view -> {
            if (Build.VERSION.SDK_INT >= 23) {
                if (checkSelfPermission(WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    /* Code here executes on main thread after user presses button */
                    shareTurn();
                }else {
                    backFromDownload=false;
                    backFromShare=true;
                    getPermission();
                }
            }else {
                shareTurn();
            }
        });
    }

    private void shareTurn() {
        // Below API 24, the card image is written to a file and shared with the text through
        // Uri.fromFile. From API 24 on, only the text is sent, with a subject line and no
        // attachment.
        if (Build.VERSION.SDK_INT < 24) {
            // The message always uses proficiency_description and the tracking number, even when
            // the screen shows education and proficiency instead.
            String shareText = "نوبت " + turn.getProficiency_description() +
                    "\n" +
                    "شماره پیگیری "+
                            turn.getTracking_number() +
                            "\n" +
                            " اپلیکیشن دکتردکتر";
                    CardView card1 = (CardView) findViewById(R.id.card1);
                    // The bitmap matches the card's current measured size, so the card must
                    // already be laid out. Drawing the card onto the canvas captures what is on
                    // screen.
                    Bitmap image = Bitmap.createBitmap(card1.getWidth(), card1.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas c = new Canvas(image);
                    c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    card1.draw(c);
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality argument of 100 has no effect.
                    image.compress(Bitmap.CompressFormat.PNG, 100, bytes);
                    // The file is named after the tracking number, so saving the same turn again
                    // writes to the same path. createNewFile returns false when the file exists,
                    // and the stream then overwrites it.
                    File f = new File(Environment.getExternalStorageDirectory()
                            + File.separator + "Pictures" + File.separator + turn.getTracking_number()+".png");
                    try {
                        f.createNewFile();
                        FileOutputStream fo = new FileOutputStream(f);
                        fo.write(bytes.toByteArray());
                        fo.close();
                        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                        intent.setType("image/png");
                        intent.putExtra(Intent.EXTRA_TEXT, shareText);
                        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
                        startActivity(Intent.createChooser(intent, "Select"));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
        }else {
            String shareText = "نوبت " + turn.getProficiency_description() +
                    "\n" +
                    "شماره پیگیری "+
                    turn.getTracking_number() +
                    "\n" +
                    " اپلیکیشن دکتردکتر";
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, "نوبت پزشک");
            intent.putExtra(Intent.EXTRA_TEXT, shareText);

            startActivity(Intent.createChooser(intent, "اشتراک گذاری با"));
        }

    }

    /**
     * Uses the same rendering as the share path below API 24, but runs on every platform and ends
     * in a toast instead of a share chooser.
     */
    private void downloadTurn() {
        CardView card1= (CardView) findViewById(R.id.card1);
        Bitmap image = Bitmap.createBitmap(card1.getWidth(), card1.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(image);
        c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        card1.draw(c);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        File f = new File(Environment.getExternalStorageDirectory()
                + File.separator + "Pictures" + File.separator + turn.getTracking_number()+".png");
        try {
            f.createNewFile();
            FileOutputStream fo = new FileOutputStream(f);
            fo.write(bytes.toByteArray());
            fo.close();
            // The toast appears only after the write succeeds. On an IOException the user is told
            // that the image was not saved.
            Configs.showToast("تصویر نوبت شما با موفقیت ذخیره شد",this);
        } catch (IOException e) {
            e.printStackTrace();
            Configs.showToast("ذخیره تصویر نوبت ممکن نشد",this);
        }
    }

    /**
     * Shows the explanation dialog when either read or write access is missing. Nothing happens
     * when both are already granted.
     */
    private void getPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || checkSelfPermission(READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                PermissionsDialog permissionsDialog = new PermissionsDialog("برای دانلود یا اشتراک گزاری نوبت نیاز به دسترسی به نوشتن و خواندن حافظه می باشد", this);
                permissionsDialog.show();
            }
        }
    }
    /**
     * These pending-action flags are set by the click listeners before permission is asked for,
     * and are read in onRequestPermissionsResult.
     */
    private boolean backFromDownload = false;
    private boolean backFromShare    = false;

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code and grant array are ignored; write permission is checked again
        // directly. The flagged action runs only if write access is now granted; otherwise a toast
        // explains that it is needed.
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                if (backFromShare) {
                    shareTurn();
                }
                if (backFromDownload) {
                    downloadTurn();
                }
            } else {
                Configs.showToast("برای انجام این فعالیت نیاز به دریافت دسترسی به نوشتن روی حافظه می باشد", this);
            }
        }
    }
    private String mCurrentPhotoPath;
}
