/*
 * Shows one provider's profile, taken from the serialized Doctor intent extra, and lets a
 * signed-in user bookmark it, book a turn or ask to be notified when turns open. onCreate fills
 * the views from that object, then fires network requests whose callbacks fill services,
 * biography, insurances and turn types later. It also sets up an embedded map with gestures off,
 * and the activity lifecycle callbacks are forwarded to that map. Bookmark state is read from and
 * written back to the shared MainActivity.bookmarks list. Static flags on MainActivity let
 * onResume repeat a bookmark or booking tap once the user returns from signing in.
 */
package client.drdr.ir.drdrclient.ui.activities;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.transition.TransitionInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import client.drdr.ir.drdrclient.R;
import client.drdr.ir.drdrclient.configs.Configs;
import client.drdr.ir.drdrclient.controllers.AppController;
import client.drdr.ir.drdrclient.controllers.AppPreferencesHelper;
import client.drdr.ir.drdrclient.controllers.ErrorHandler;
import client.drdr.ir.drdrclient.controllers.MosiReq;
import client.drdr.ir.drdrclient.enums.Event;
import client.drdr.ir.drdrclient.models.Doctor;
import client.drdr.ir.drdrclient.models.TurnType;
import client.drdr.ir.drdrclient.ui.alertDialogs.LoadingDialog;
import client.drdr.ir.drdrclient.ui.fragments.mainPageFragments.HomeFragment;
import client.drdr.ir.drdrclient.utils.view.bottomsheet.NotifyBottomSheet;

import com.android.volley.Request;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoctorProfileActivity extends AppCompatActivity {


    /**
     * The profile being shown, read from the intent in onCreate. Methods such as initMap,
     * initialActionListener and the request builders dereference it without a null check, so the
     * extra must be present. addToBookmark copies its fields into the bookmark entry.
     */
    private Doctor doctor;
    ImageView bookmarkIcon;
    /**
     * 0 when no bookmark for this profile and user is known, 1 when one is; it picks the icon and
     * decides whether a tap adds or deletes.
     */
    private int bookmarkStatus = 0;
    /**
     * Server id of the bookmark record, put in the DELETE path. refreshBookMarkStatus sets it from
     * the shared list; addToBookmark does not set it directly.
     */
    private int bookmarkItemId = 0;
    /**
     * Kept as a field so onResume can replay a tap on the booking button after sign-in.
     */
    private CardView next;
    /**
     * Biography box state: 0 collapsed to a fixed height, 1 expanded to wrap its content.
     */
    private int expMode = 0;
    /**
     * Services loaded by initialTurnTypes. It stays null until that response arrives, and
     * shareBody omits the services line while it is null.
     */
    private ArrayList<TurnType> turnTypes;
    /**
     * Passed unchanged as extras to TurnsGivingActivity when the user books.
     */
    private boolean isTurnTypeOne = false;
    private TurnType turnTypeOne;
    private boolean canClickBookmark = true;
    private GoogleMap googleMap;
    private MapView mapView;
    LatLngBounds.Builder animateCameraBuilder;
    /**
     * initMap applies index 1, the normal map type.
     */
    private final int MAP_TYPES[] = {
            GoogleMap.MAP_TYPE_SATELLITE,
            GoogleMap.MAP_TYPE_NORMAL,
            GoogleMap.MAP_TYPE_HYBRID,
            GoogleMap.MAP_TYPE_TERRAIN,
            GoogleMap.MAP_TYPE_NONE};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_profile_two);
        AppController.logEvent(Event.ShowDoctorProfile,this);
        // Clears flags left from an earlier screen. onResume runs right after onCreate, and
        // without this reset a stale flag would fire a booking or bookmark tap at once.
        MainActivity.continueToGetTurn = false;
        MainActivity.continueToBookmark = false;
        doctor = (Doctor) getIntent().getSerializableExtra("Doctor");
        // Only type 1 profiles keep the bottom booking bar; every other type hides it.
        if (doctor != null && doctor.getType_of_activity() != 1)
            ((RelativeLayout) findViewById(R.id.bottomBar)).setVisibility(View.GONE);

        bookmarkIcon = findViewById(R.id.bookmark);

        TextView text1 = findViewById(R.id.text1);
        TextView text2 = findViewById(R.id.text2);
        // A TextView set to marquee ellipsizing only scrolls while selected, so long names and
        // lines scroll instead of being cut.
        text1.setSelected(true);
        text2.setSelected(true);
        // Counts this view on the server; on success it also raises the count held in the home
        // list cache.
        doctorVisitPagePlusPlus();

        initialData();
        initialActionListener();
        initialTurnTypes();
        // Must run before initialBookmarkFab so the icon drawn at start matches the shared
        // bookmark list.
        refreshBookMarkStatus();
        initialBookmarkFab();

        // Asynchronous: services, biography, waiting time, payment amount and insurances appear
        // when the response arrives.
        getDrBio();


        setFirstEmptyTurn();

        // Passes the saved state so the MapView can restore its own state.
        initMap(savedInstanceState);

        // A zero in any coordinate counts as unset. The distance row appears only when both the
        // profile and the user position stored in HomeFragment are set.
        if (doctor.getLat() != 0 && doctor.getLong() != 0 && HomeFragment.userLat != 0 && HomeFragment.userLong != 0) {
            findViewById(R.id.myLocation).setVisibility(View.VISIBLE);
            TextView distanceText = findViewById(R.id.row3_5_description);


            Location loc1 = new Location("");
            float[] results = new float[1];
            loc1.setLatitude(HomeFragment.userLat);
            loc1.setLongitude(HomeFragment.userLong);


            Location loc2 = new Location("");
            loc2.setLatitude(doctor.getLat());
            loc2.setLongitude(doctor.getLong());


            // distanceBetween writes metres into results[0]; dividing by 1000 and formatting with
            // two decimals turns 12345.6 m into 12.35 followed by the kilometre unit.
            Location.distanceBetween(loc1.getLatitude(), loc1.getLongitude(), loc2.getLatitude(), loc2.getLongitude(), results);
            distanceText.setText(String.format("%.02f", results[0] / 1000) + " کیلومتر");
         }
        try {
            TextView textView = findViewById(R.id.view);
            // parseInt throws on a null or non-numeric count, and the catch then leaves the view's
            // default text. Counts from 1000 up are shown in whole thousands, so 2500 becomes
            // "2k", and counts from 1000000 up in whole millions.
            textView.setText(Integer.parseInt(doctor.getNumber_visit()) >= 1000000 ? Integer.parseInt(doctor.getNumber_visit()) / 1000000 + "M" : Integer.parseInt(doctor.getNumber_visit()) >= 1000 ? Integer.parseInt(doctor.getNumber_visit()) / 1000 + "k" : doctor.getNumber_visit());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reached from the success path of requestTurn through showSuccessDialog.
     */
    private void showNotifyBottomSheet() {
        NotifyBottomSheet bottomSheet = new NotifyBottomSheet();
        bottomSheet.show(getSupportFragmentManager(), "NotifyBottomSheet");
    }

    /**
     * Formats the first free turn, expected as year/month/day with a two-digit month and day, into
     * day, month name and a two-digit year. A null value or the literal text null leaves the view
     * untouched.
     */
    private void setFirstEmptyTurn() {

        TextView first_empty_turn_text = findViewById(R.id.first_empty_turn_text);

        if (doctor != null && doctor.getFirstEmptyTime() != null && !doctor.getFirstEmptyTime().equals("null")) {
            // Keeps the year part; substring(2) later drops its first two digits, so a four-digit
            // year is shown as two.
            String date = doctor.getFirstEmptyTime().split("/")[0];

            String split[] = doctor.getFirstEmptyTime().split("/");

            // strip leading zeros from the day while keeping 10, 20 and 30 intact
            split[2] = split[2].replace("10", "؟");
            split[2] = split[2].replace("20", "!");
            split[2] = split[2].replace("30", "#");

            // Worked: day 07 becomes 7. Day 20 was parked as ! above, so this line leaves it
            // alone, and it is restored to 20 below.
            split[2] = split[2].replace("0", "");
            split[2] = split[2].replace("؟", "10");
            split[2] = split[2].replace("!", "20");
            split[2] = split[2].replace("#", "30");

            String monthName = "";

            // Months 01 to 12 put the Persian calendar month name after the day. Any other month
            // text leaves monthName empty, and then only a space and the year are shown.
            switch (split[1]) {
                case "01":
                    monthName = split[2] + " فروردین";
                    break;
                case "02":
                    monthName = split[2] + " اردیبهشت";
                    break;
                case "03":
                    monthName = split[2] + " خرداد";
                    break;
                case "04":
                    monthName = split[2] + " تیر";
                    break;
                case "05":
                    monthName = split[2] + " مرداد";
                    break;
                case "06":
                    monthName = split[2] + " شهریور";
                    break;
                case "07":
                    monthName = split[2] + " مهر";
                    break;
                case "08":
                    monthName = split[2] + " آبان";
                    break;
                case "09":
                    monthName = split[2] + " آذر";
                    break;
                case "10":
                    monthName = split[2] + " دی";
                    break;
                case "11":
                    monthName = split[2] + " بهمن";
                    break;
                case "12":
                    monthName = split[2] + " اسفند";
                    break;
            }
            // For YYYY/07/05 the text is 5, the seventh month's name, a space and the last two
            // digits of the year.
            first_empty_turn_text.setText(monthName + " " + date.substring(2));
        }
    }

    /**
     * Creates and resumes the embedded MapView at once, then configures the map in the async
     * callback. googleMap stays null until that callback runs, which can be after onCreate
     * returns.
     */
    private void initMap(Bundle savedInstanceState) {
        mapView = findViewById(R.id.mapView);
        // MapView needs onCreate with the activity's saved state before getMapAsync; the lifecycle
        // overrides below forward the later calls.
        mapView.onCreate( savedInstanceState );
        mapView.onResume();

        try {
            // A failure to initialize is only logged, and the map is still requested.
            MapsInitializer.initialize(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mapView.getMapAsync(googleMap -> {
            this.googleMap = googleMap;
            this.googleMap.setMapType(MAP_TYPES[1]);
            this.googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.map_day));
            if (doctor.getLat() != 0 && doctor.getLong() != 0) {
                this.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(doctor.getLat(),
                        doctor.getLong()), 16f));

                // The dimensions come back in pixels as floats. The int casts truncate them when
                // the marker bitmap is scaled, with filtering off.
                float width = getResources().getDimension(R.dimen.small_width);
                float height = getResources().getDimension(R.dimen.small_height);
                BitmapDrawable bitmapDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.markerpng);
                Bitmap b = bitmapDrawable.getBitmap();
                Bitmap smallMarker = Bitmap.createScaledBitmap(b, (int) width, (int) height, false);

                this.googleMap.addMarker(new MarkerOptions().position(new LatLng(doctor.getLat(),
                        doctor.getLong())).title("مطب شما")).setIcon(BitmapDescriptorFactory.fromBitmap(smallMarker));
            } else {
                // Without coordinates the camera shows a country-wide view at zoom 5, the
                // direction card reads as not registered, and all three map sections are hidden.
                this.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(32.800000, 53.700000), 5f));
                ImageView map_marker_off = findViewById(R.id.way_icon);
                TextView way = findViewById(R.id.way);
                map_marker_off.setImageResource(R.drawable.map_marker_off);
                way.setText("ثبت نشده");
                RelativeLayout map_rl = findViewById(R.id.map_rl);
                LinearLayout map = findViewById(R.id.map);
                LinearLayout map_direction = findViewById(R.id.map_direction);
                map_rl.setVisibility(View.GONE);
                map.setVisibility(View.GONE);
                map_direction.setVisibility(View.GONE);
            }
            this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            animateCameraBuilder = new LatLngBounds.Builder();
            // With all gestures off the map is a static preview; the llll row opens
            // ShowDoctorOnMapActivity for the full map.
            this.googleMap.getUiSettings().setAllGesturesEnabled(false);
            // Returning true consumes marker taps, so the map neither moves the camera nor opens
            // an info window for them.
            this.googleMap.setOnMarkerClickListener(marker -> {
                return true;
            });
        });
    }

    /**
     * Scans the shared bookmark list for an entry with this profile's id and the signed-in user's
     * id. The first match sets the status to 1 and stores its record id. No match leaves both
     * fields as they were. parseInt throws if the profile id is not numeric.
     */
    private void refreshBookMarkStatus() {
        if (MainActivity.bookmarks != null && MainActivity.bookmarks.size() > 0) {
            for (int i = 0; i < MainActivity.bookmarks.size(); i++) {
                if (MainActivity.bookmarks.get(i).getDoctor_id() == Integer.parseInt(doctor.getId()) &&
                        MainActivity.bookmarks.get(i).getUser_id() == AppPreferencesHelper.getInstance(DoctorProfileActivity.this).getUserId()) {
                    bookmarkStatus = 1;// bookmarked
                    bookmarkItemId = Integer.parseInt(MainActivity.bookmarks.get(i).getId());
                    return;
                }
            }
        }
    }

    /**
     * Draws the icon from bookmarkStatus and wires the tap. With no network the tap does nothing.
     * A user id of 0 means signed out and sends the user to sign in. Otherwise the tap adds or
     * deletes.
     */
    private void initialBookmarkFab() {

        if (bookmarkStatus == 0) {
            bookmarkIcon.setImageResource(R.drawable.bookmark_outline_dark);
        } else {
            bookmarkIcon.setImageResource(R.drawable.bookmark_dark);
        }

        bookmarkIcon.setOnClickListener((View v) -> {
            if (!Configs.netIsConnect(this, 1)) return;
            if (AppPreferencesHelper.getInstance(DoctorProfileActivity.this).getUserId() == 0) {
                // onResume reads this flag when the user comes back from sign-in and replays the
                // tap.
                MainActivity.continueToBookmark = true;
                startActivity(new Intent(DoctorProfileActivity.this, SignInAndSignUpActivity.class));
            } else {

                // canClickBookmark blocks a second add or delete while one request is in flight.
                // It is set back to true when the request answers or fails.
                if (canClickBookmark) {
                    canClickBookmark = false;
                    if (bookmarkStatus == 0) {
                        addToBookmark(doctor.getId(), AppPreferencesHelper.getInstance(DoctorProfileActivity.this).getUserId());
                    } else {
                        // After an add made on this screen, bookmarkItemId still holds its old
                        // value. Refreshing reads the new record id from the entry that
                        // addToBookmark appended to the list.
                        if (bookmarkStatus == 1) {
                            refreshBookMarkStatus();
                        }
                        deleteFromBookmark(bookmarkItemId);
                    }

                } else
                    Configs.showToast("لطفا کمی صبر کنید", DoctorProfileActivity.this);
            }
        });
    }

    /**
     * Sends DELETE to the bookmark endpoint with the record id in the path. On success it switches
     * the icon to the outline, allows taps again and drops entries with that id from the shared
     * list. On error it only allows taps again and asks the user to retry.
     */
    private void deleteFromBookmark(int id) {
        MosiReq jsonObjectRequest = new MosiReq(Request.Method.DELETE,
                Configs.clientDoctorMark + "/" + id,

                (String response) -> {
                    bookmarkStatus = 0;
                    bookmarkIcon.setImageResource(R.drawable.bookmark_outline_dark);
                    canClickBookmark = true;
                    Configs.showToast("از نشان شده ها حذف شد", DoctorProfileActivity.this);
                    // Ids are compared as text because list entries hold the id as a string.
                    for (int i = 0; i < MainActivity.bookmarks.size(); i++) {
                        if (MainActivity.bookmarks.get(i).getId().equals(String.valueOf(id))) {
                            MainActivity.bookmarks.remove(MainActivity.bookmarks.get(i));
                        }
                    }
                }, error -> {
            new ErrorHandler(this, error);
            canClickBookmark = true;
            Configs.showToast("دوباره تلاش کنید", DoctorProfileActivity.this);
        });

        AppController.getInstance(getApplicationContext()).addToRequestQueue(jsonObjectRequest);

    }

    /**
     * Sends POST with doctor_id and user_id in the body. On success it marks the profile as
     * bookmarked and appends a Doctor built from this profile to the shared list. doctor_id and
     * user_id are set so refreshBookMarkStatus matches it, and id is set to the new record id from
     * response.id.
     */
    private void addToBookmark(String doctorId, int userId) {
        MosiReq jsonObjectRequest = new MosiReq(Request.Method.POST,
                Configs.clientDoctorMark,

                (String response) -> {

                    try {
                        String responseClean = Configs.getResponseClear(response);
                        // Taps are allowed again before any JSON parsing, so a parse failure below
                        // still lets the user tap again.
                        canClickBookmark = true;
                        bookmarkStatus = 1;
                        bookmarkIcon.setImageResource(R.drawable.bookmark_dark);
                        Doctor doctor = new Doctor();
                        doctor.setDoctor_id(Integer.parseInt(doctorId));
                        doctor.setUser_id(userId);
                        doctor.setFirst_name(this.doctor.getFirst_name());
                        doctor.setLast_name(this.doctor.getLast_name());
                        doctor.setAddress(this.doctor.getAddress());
                        doctor.setProficiency(this.doctor.getProficiency());
                        doctor.setEducation(this.doctor.getEducation());
                        doctor.setProvince(this.doctor.getProvince());
                        doctor.setCity(this.doctor.getCity());
                        doctor.setIs_doctor(this.doctor.getIs_doctor());
                        doctor.setMulti_doctor(this.doctor.getMulti_doctor());
                        doctor.setDoctor_sys_num(this.doctor.getDoctor_sys_num());
                        doctor.setNumber_visits(this.doctor.getNumber_visit());
                        doctor.setSite_url(this.doctor.getSite_url());
                        doctor.setReserve_tel(this.doctor.getReserve_tel());
                        doctor.setTel(this.doctor.getTel());
                        doctor.setLat(this.doctor.getLat());
                        doctor.setLong(this.doctor.getLong());
                        doctor.setProfile_img(this.doctor.getProfile_img());
                        doctor.setType_of_activity(this.doctor.getType_of_activity());
                        doctor.setUser_status_id(this.doctor.getUser_status_id());
                        doctor.setGender(this.doctor.getGender());
                        doctor.setProficiency_description(this.doctor.getProficiency_description());

                        // getJSONObject throws when response is missing. The catch then skips
                        // adding the entry to the list, although the icon already shows the
                        // bookmark.
                        JSONObject object = new JSONObject(responseClean).getJSONObject("response");
                        if (object.has("id"))
                            doctor.setId(object.getString("id"));
                        // The shared list can still be null when no bookmarks were loaded before.
                        if (MainActivity.bookmarks == null) MainActivity.bookmarks = new ArrayList<>();
                        MainActivity.bookmarks.add(doctor);

                        Configs.showToast("نشان شد", DoctorProfileActivity.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }, error -> {
            new ErrorHandler(this, error);
            canClickBookmark = true;
            Configs.showToast("دوباره تلاش کنید", DoctorProfileActivity.this);
        }) {
            // Volley sends the bytes getBody returns. The JSON of the two fields goes through
            // Configs.EN, and the result is converted with the platform default charset.
            @Override
            public byte[] getBody() {
                Map<String, String> params = new HashMap<>();
                params.put("doctor_id", doctorId);
                params.put("user_id", String.valueOf(userId));
                return Configs.EN(new JSONObject(params).toString()).getBytes();
            }
        };

        AppController.getInstance(getApplicationContext()).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Fills the header, picture, phones, address and payment rows from doctor. The second half
     * runs in one try block. An exception there, for example from a missing category list, skips
     * every later row in that block.
     */
    @SuppressLint("SetTextI18n")
    private void initialData() {

        if (doctor != null) {
            // Status ids up to 9 show the approval badge.
            if (doctor.getUser_status_id() <= 9)
                ((ImageView) findViewById(R.id.approve_icon)).setVisibility(View.VISIBLE);
            else
                ((ImageView) findViewById(R.id.approve_icon)).setVisibility(View.GONE);

             if (doctor.getType_of_activity() == 1) {
                ImageView picture = findViewById(R.id.item_picture);

                int drawableSelect = R.drawable.p1;

                // For type 1 the placeholder defaults to p1. When is_doctor is 1 it becomes p1_1
                // for gender 0 and p1_0 for any other gender.
                if (doctor.getIs_doctor() == 1) {
                    if (doctor.getGender() == 0) {
                        drawableSelect = R.drawable.p1_1;
                    } else {
                        drawableSelect = R.drawable.p1_0;
                    }
                }
                // The image is requested only when the URL is present and not the literal text
                // null. Otherwise the view keeps its layout image.
                if (doctor.getProfile_img() != null && !doctor.getProfile_img().equals("null")) {
                    Picasso.get().load(Uri.parse(doctor.getProfile_img())).resize(256, 256).centerCrop().placeholder(drawableSelect).into(picture);
                }
                // From API 21 the entering shared-element transition is set and the picture gets
                // its transition name. The thumbnail only animates across if the screen that
                // started this one uses the same name.
                if(Build.VERSION.SDK_INT >= 21)
                {
                    getWindow().setSharedElementEnterTransition(TransitionInflater.from(this).inflateTransition(R.transition.shared_element_transation));
                    ((ImageView)findViewById(R.id.item_picture)).setTransitionName("thumbnailTransition");
                }
            } else {
                ImageView picture = findViewById(R.id.item_picture);
                int drawableSelect = R.drawable.p1;
                // Types 2 to 6 have their own placeholder; any other type keeps p1.
                switch (doctor.getType_of_activity()) {
                    case 2:
                        drawableSelect = R.drawable.p2;
                        break;
                    case 3:
                        drawableSelect = R.drawable.p3;
                        break;
                    case 4:
                        drawableSelect = R.drawable.p4;
                        break;
                    case 5:
                        drawableSelect = R.drawable.p5;
                        break;
                    case 6:
                        drawableSelect = R.drawable.p6;
                        break;
                }
                // Without a profile image Picasso shows the placeholder alone.
                Picasso.get().load(doctor.getProfile_img() == null ? null : Uri.parse(doctor.getProfile_img())).resize(256, 256).centerCrop().placeholder(drawableSelect).into(picture);
                 if(Build.VERSION.SDK_INT >= 21)
                {
                    getWindow().setSharedElementEnterTransition(TransitionInflater.from(this).inflateTransition(R.transition.shared_element_transation));
                    ((ImageView)findViewById(R.id.item_picture)).setTransitionName("thumbnailTransition");
                }
            }
        }

        try {

             TextView text1 = findViewById(R.id.text1);
            TextView text2 = findViewById(R.id.text2);

            if (doctor != null) {

                // For type 1 the first line is the title and name and the second is education and
                // proficiency. A proficiency description of at least two characters, other than
                // the text null, replaces the second line.
                if (doctor.getType_of_activity() == 1) {

                    if (doctor.getIs_doctor() == 1) {
                        text1.setText("دکتر " + doctor.getFirst_name() + " " + doctor.getLast_name());
                    } else {
                        text1.setText(doctor.getFirst_name() + " " + doctor.getLast_name());
                    }
                    text2.setText(doctor.getEducation() + " " + doctor.getProficiency());

                    String des = doctor.getProficiency_description();
                    if (des != null && des.equals("null") == false && des.length() >= 2) {
                        text2.setText(des);
                    }
                } else {
                    text1.setText(doctor.getFirst_name() + " " + doctor.getLast_name());
                    // The category title is looked up at index type minus one, so type 3 reads the
                    // third category.
                    text2.setText("مراکز پزشکی : " + MainActivity.cats.getCategory().get(doctor.getType_of_activity() - 1).getTitle());
                    String des = doctor.getProficiency_description();
                    if (des != null && des.equals("null") == false && des.length() >= 2) {
                        text2.setText(des);
                    }
                }


            }

            // Runs inside this try, so it is skipped if the name block above throws.
            initialPhone();

            TextView row2_description = findViewById(R.id.row2_description);
             if (doctor.getAddress() != null) {
                // An address under two characters counts as missing, just like a null one. The
                // text is then built from the coordinates when they are set.
                if (doctor.getAddress().length() < 2) {
                     if (doctor.getLat() != 0 && doctor.getLong() != 0) {
                        // The lookup blocks, so it runs on its own thread and the text is set on
                        // the main thread.
                        new Thread(() -> {
                            try {
                                Geocoder geocoder = new Geocoder(DoctorProfileActivity.this, new Locale("fa"));
                                // Asks for one result in the Persian locale.
                                List<Address> addresses = geocoder.getFromLocation(doctor.getLat(), doctor.getLong(), 1);
                                if (addresses.size() > 0) {
                                    String finalAddress = "";
                                    String address1 = addresses.get(0).getLocality();
                                    String address2 = addresses.get(0).getSubLocality();
                                    String address3 = addresses.get(0).getThoroughfare();

                                    // The parts are joined with a dash separator. A locality alone
                                    // gives just that locality; a sub-locality alone gives text
                                    // that starts with the separator.
                                    if (address1 != null)
                                        finalAddress = finalAddress + address1;
                                    if (address2 != null)
                                        finalAddress = finalAddress + " - "+address2;
                                    if (address3 != null)
                                        finalAddress = finalAddress + " - "+address3;
                                    String shownAddress = "استان " + doctor.getProvince() + "، " + doctor.getCity() + "، " + finalAddress;
                                    // shownAddress is a new final local so the lambda can capture
                                    // it, and the text is set on the main thread.
                                    runOnUiThread(() -> row2_description.setText(shownAddress));
                                } else {
                                    runOnUiThread(() -> row2_description.setText("هنوز آدرسی ثبت نشده"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }).start();
                    } else
                        row2_description.setText("هنوز آدرسی ثبت نشده");
                } else {
                    row2_description.setText("استان " + doctor.getProvince() + "، " + doctor.getCity() + "، " + doctor.getAddress());
                }
            } else {
                // Same lookup as above, used when the address is null.
                if (doctor.getLat() != 0 && doctor.getLong() != 0) {
                    new Thread(() -> {
                        try {
                            Geocoder geocoder = new Geocoder(DoctorProfileActivity.this, new Locale("fa"));
                            List<Address> addresses = geocoder.getFromLocation(doctor.getLat(), doctor.getLong(), 1);
                            if (addresses.size() > 0) {
                                String finalAddress = "";
                                String address1 = addresses.get(0).getLocality();
                                String address2 = addresses.get(0).getSubLocality();
                                String address3 = addresses.get(0).getThoroughfare();
                                if (address1 != null)
                                    finalAddress = finalAddress + address1;
                                if (address2 != null)
                                    finalAddress = finalAddress + " - "+address2;
                                if (address3 != null)
                                    finalAddress = finalAddress + " - "+address3;
                                String shownAddress = "استان " + doctor.getProvince() + "، " + doctor.getCity() + "، " + finalAddress;
                                runOnUiThread(() -> row2_description.setText(shownAddress));
                            } else {
                                runOnUiThread(() -> row2_description.setText("هنوز آدرسی ثبت نشده"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }).start();
                } else
                    row2_description.setText("هنوز آدرسی ثبت نشده");
            }

            // A payment value of 1 shows the row with the yes text, replaced by the amount when
            // one is known. Any other value, or none, hides the row. getDrBio may fill in the
            // amount later.
            if (doctor.getPayment() != null) {
                if (doctor.getPayment().equals("1")) {
                    TextView peyment_status_text = findViewById(R.id.peyment_status_text);
                    peyment_status_text.setText("دارد");
                    if (doctor.getPaymentAmount() != null && !doctor.getPaymentAmount().equals("null"))
                        peyment_status_text.setText(doctor.getPaymentAmount());
                } else {
                     LinearLayout ll_center = findViewById(R.id.ll_center);
                    ll_center.setVisibility(View.GONE);

                }
            } else {
                LinearLayout ll_center = findViewById(R.id.ll_center);
                ll_center.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows each phone only when it is at least five characters long. A tap opens the dialer
     * prefilled with the number; ACTION_DIAL needs no call permission and does not place the call.
     */
    private void initialPhone() {

        LinearLayout tel1 = findViewById(R.id.tel1);
        LinearLayout tel2 = findViewById(R.id.tel2);
        TextView tel1Text = findViewById(R.id.phone_text1);
        TextView tel2Text = findViewById(R.id.phone_text2);

        if (doctor.getReserve_tel() != null) {
            if (doctor.getReserve_tel().length() >= 5) {
                tel1.setVisibility(View.VISIBLE);
                tel1Text.setText(doctor.getReserve_tel());
                tel1Text.setOnClickListener((View v) -> {
                    try {
                        AppController.logEvent(Event.ClickOnCenterPhone,this);
                        startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", doctor.getReserve_tel(), null)));
                    }catch (Exception e){e.printStackTrace();}
                });
            }

        } else {
            // This text is set for a null reserve phone, but the check just below hides the row
            // anyway.
            tel1Text.setText("هنوز تلفنی ثبت نشده");
        }

        // Hides the reserve row for a null number as well as for one shorter than five characters.
        if (doctor.getReserve_tel() == null || doctor.getReserve_tel().length() < 5)
            tel1.setVisibility(View.GONE);

        if (doctor.getTel() != null) {
            if (doctor.getTel().length() >= 5) {
                tel2.setVisibility(View.VISIBLE);
                tel2Text.setText(doctor.getTel());
                tel2Text.setOnClickListener((View v) -> {
                    try {
                        startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", doctor.getTel(), null)));
                    }catch (Exception e){e.printStackTrace();}
                });
            }

        } else {
            tel2Text.setText("هنوز تلفنی ثبت نشده");
        }

    }

    /**
     * Wires the bottom bar animation and the taps on the picture, back, booking, share,
     * directions, biography toggle and map row.
     */
    private void initialActionListener() {

        RelativeLayout bottomBar = findViewById(R.id.bottomBar);
        LinearLayout get_turn = findViewById(R.id.get_turn);
        LinearLayout extraInfo = findViewById(R.id.extra_info);

        TextView next_text = findViewById(R.id.next_text);

        next = findViewById(R.id.next);


        // Status ids above 6 turn the booking button into a notify-me request. The click handler
        // below uses the same threshold to choose requestTurn.
        if (doctor.getUser_status_id() > 6) {
            next_text.setText("نوبت دار شد به من اطلاع بده");
            next.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
            extraInfo.setVisibility(View.GONE);


        }

        // The pulse on the get-turn button starts only when the bottom bar's entry animation ends.
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.enter_bottombar);
        Animation anim2 = AnimationUtils.loadAnimation(this, R.anim.pulse_profile);
        bottomBar.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                get_turn.startAnimation(anim2);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        CircleImageView item_picture = findViewById(R.id.item_picture);
        item_picture.setOnClickListener((View v) -> {


            Intent intent = new Intent(this, ShowPictureBig.class);
            intent.putExtra("Doctor", doctor);
            startActivity(intent);

        });

        ImageView back = findViewById(R.id.back);
        back.setOnClickListener((View v) -> onBackPressed());

        next.setOnClickListener((View v) -> {

            if (!Configs.netIsConnect(this, 1)) return;
            // Signed-out users go to sign-in. Unlike the bookmark path, no continue flag is set
            // here.
            if (AppPreferencesHelper.getInstance(DoctorProfileActivity.this).getUserId() == 0) {
                 Intent intent = new Intent(DoctorProfileActivity.this, SignInAndSignUpActivity.class);
                startActivity(intent);
            } else {
                // The server counts every signed-in tap before either branch runs.
                doctorGiveTurnPlusPlus();

                if (doctor.getUser_status_id() >6) {
                    AppController.logEvent(Event.ClickOnNotifyMe,this);
                    requestTurn();
                } else {
                    AppController.logEvent(Event.ClickOnGetTurn,this);
                    Intent intent = new Intent(this, TurnsGivingActivity.class);
                    intent.putExtra("limitStatus", 1);
                    // parseInt throws here for a non-numeric id, so the booking screen is not
                    // opened.
                    intent.putExtra("doctor_id", Integer.parseInt(doctor.getId()));
                    intent.putExtra("Doctor", doctor);
                    intent.putExtra("isTurnTypeOne", isTurnTypeOne);
                    intent.putExtra("turnTypeOne", turnTypeOne);
                    startActivity(intent);
                }

            }

        });

        ImageView share = findViewById(R.id.share);
        share.setOnClickListener((View v) -> {
            AppController.logEvent(Event.ShareDoctorProfile,this);
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "نوبت آسان");
            // The share text is built at tap time, so it includes the services only if they have
            // loaded by then.
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody());
            startActivity(Intent.createChooser(sendIntent, "ارسال با ..."));
        });

        CardView way = findViewById(R.id.way_card);
        way.setOnClickListener((View v) -> {
            AppController.logEvent(Event.ClickOnDirection,this);
            // Builds a geo URI of the form geo:lat,lng?q=lat,lng(label) with the query encoded, so
            // map apps drop a pin labelled with the name. An is_doctor value of 1 picks the label
            // with the clinic prefix.
            String uriStr1 = "geo:" + doctor.getLat() + "," + doctor.getLong() + "?q=" + Uri.encode(doctor.getLat() + "," + doctor.getLong() + "(مطب دکتر" + doctor.getFirst_name() + " " + doctor.getLast_name() + ")");
            String uriStr2 = "geo:" + doctor.getLat() + "," + doctor.getLong() + "?q=" + Uri.encode(doctor.getLat() + "," + doctor.getLong() + "(" + doctor.getFirst_name() + " " + doctor.getLast_name() + ")");
            String uriStr = doctor.getIs_doctor() == 1 ? uriStr1 : uriStr2;
            Uri gmmIntentUri = Uri.parse(uriStr);
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            try {
                startActivity(mapIntent);
            } catch (ActivityNotFoundException e) {
                Configs.showToast("خطایی رخ داده لطفا از نصب بودن اپلیکیشن نقشه اطمینان حاصل کنید", this);
            }

        });

        LinearLayout expandable_ll = findViewById(R.id.expandable_ll);
        LinearLayout gradient_ll = findViewById(R.id.gradient_ll);
        FrameLayout frameLayout = findViewById(R.id.frame_layout);
        ImageView icon = findViewById(R.id.expandable_icon);

        // Expanding makes the box wrap its content and hides the fade. Collapsing restores the
        // fixed item_height_bio height and the gradient.
        expandable_ll.setOnClickListener((View v) -> {
            if (expMode == 0) {
                icon.setImageResource(R.drawable.chevron_up_bio);
                expMode = 1;
                frameLayout.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                 gradient_ll.setVisibility(View.GONE);
            } else {
                gradient_ll.setVisibility(View.VISIBLE);
                gradient_ll.setBackgroundResource(R.drawable.bio_gradient_shape);
                icon.setImageResource(R.drawable.chevron_down_bio);
                int height = getResources().getDimensionPixelSize(R.dimen.item_height_bio);
                frameLayout.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height));
                expMode = 0;
             }
        });

        // Opens the full map screen with the profile and the same share text.
        LinearLayout llll = findViewById(R.id.llll);
        llll.setOnClickListener((View v) -> {

            Intent intent = new Intent(this, ShowDoctorOnMapActivity.class);
            intent.putExtra("Doctor", doctor);
            intent.putExtra("share", shareBody());
            startActivity(intent);

        });

    }
    /**
     * Builds the plain-text share message line by line. It starts with the name, with a title when
     * is_doctor is 1, then education and proficiency, then the address when it is longer than two
     * characters. Services follow once loaded, then the phones and a fixed footer.
     */
    private String shareBody() {

        StringBuilder sb = new StringBuilder();

        if (doctor.getIs_doctor() == 1)
            sb.append("دکتر ").append(doctor.getFirst_name()).append(" ").append(doctor.getLast_name()).append("\n");
        else
            sb.append(doctor.getFirst_name()).append(" ").append(doctor.getLast_name()).append("\n");

        sb.append(doctor.getEducation()).append(" ").append(doctor.getProficiency()).append("\n");

        if (doctor.getAddress() != null && doctor.getAddress().length() > 2)
            sb.append("آدرس : ").append(doctor.getAddress()).append("\n");

        if (turnTypes != null) {
            sb.append("خدمات مطب : ");
            // Titles are joined with a separator, and the last one ends the line, so titles A and
            // B give A ، B. An empty list writes the label with no newline.
            for (int i = 0; i < turnTypes.size(); i++) {
                if (i == turnTypes.size() - 1) {
                    sb.append(turnTypes.get(i).getTitle()).append("\n");
                    break;
                }
                sb.append(turnTypes.get(i).getTitle()).append(" ، ");
            }
        }

        // With both phones set the line reads reserve, separator, tel. With only the reserve phone
        // it ends in the separator.
        if (doctor.getReserve_tel() != null || doctor.getTel() != null) {
            sb.append("تلفن های مطب : ");
            if (doctor.getReserve_tel() != null)
                sb.append(doctor.getReserve_tel()).append(" ، ");
            if (doctor.getTel() != null)
                sb.append(doctor.getTel());
            sb.append("\n");
        }
        sb.append("نوبت آسان نوبت دهی بهترین پزشکان کشور").append("\n")
                .append("آدرس وبسایت : http://clinic-booking.example");
        return sb.toString();
    }
    /**
     * PUT to the visit counter endpoint with app_reserve_visits set to 1, counting a booking tap.
     * The response is only passed through getResponseClear.
     */
    private void doctorGiveTurnPlusPlus() {
        MosiReq jsonObjectRequest = new MosiReq(Request.Method.PUT,
                Configs.clientIncreaseVisitPage + "/" + doctor.getId(),

                (String response) -> {
                    Configs.getResponseClear(response);
                }, error -> {
            new ErrorHandler(this, error);
        }) {
            @Override
            public byte[] getBody() {
                Map<String, String> params = new HashMap<>();
                params.put("app_reserve_visits", "1");
                return Configs.EN(new JSONObject(params).toString()).getBytes();
            }
        };
        AppController.getInstance(this).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * GET the services for this profile. Each element of the response array becomes a TurnType,
     * with id and title set when present. turnTypes is replaced before parsing, so a parse failure
     * leaves a partial, non-null list and shows the no-services text. A network error leaves it
     * null.
     */
    private void initialTurnTypes() {

        MosiReq jsonObjectRequest = new MosiReq(Request.Method.GET,
                Configs.turnType + "?doctor_id=" + doctor.getId(),

                (String response) -> {

                    TextView row1_description = findViewById(R.id.row1_description);
                    turnTypes = new ArrayList<>();
                    try {
                        String responseClean = Configs.getResponseClear(response);
                        JSONObject jsonObject2 = new JSONObject(responseClean);
                        JSONArray jsonArray = jsonObject2.getJSONArray("response");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            TurnType turnType = new TurnType();
                            JSONObject object = jsonArray.getJSONObject(i);
                            if (object.has("id"))
                                turnType.setId(object.getInt("id"));
                            if (object.has("title")) {
                                turnType.setTitle(object.getString("title"));
                            }
                            turnTypes.add(turnType);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        row1_description.setText("هنوز خدمتی ثبت نشده");
                    }
                }, error -> {
            new ErrorHandler(this, error);
        });

        AppController.getInstance(getApplicationContext()).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * GET the site info for this profile and fill services, biography, waiting time, payment
     * amount and insurances. doctorSiteInfo is read with getJSONObject, so when it is missing the
     * JSONException also skips the payment and insurance steps.
     */
    private void getDrBio() {

        MosiReq jsonObjectRequest = new MosiReq(Request.Method.GET,
                Configs.doctorSiteInfo + "/" + doctor.getId(),

                (String response) -> {

                    String responseClean = Configs.getResponseClear(response);
                     try {

                        JSONObject rootJsonObject = new JSONObject(responseClean);
                        JSONObject responseJsonObject = rootJsonObject.getJSONObject("response");


                        if (responseJsonObject.has("services")) {
                            TextView row1_description = findViewById(R.id.row1_description);

                            // A services value holding the text null is treated as absent.
                            if (responseJsonObject.getString("services").equals("null") == false) {
                                LinearLayout row2 = findViewById(R.id.row2);
                                row2.setVisibility(View.VISIBLE);

                                row1_description.setText(responseJsonObject.getString("services"));
                            }
                        }

                        JSONObject doctorSiteInfo = responseJsonObject.getJSONObject("doctorSiteInfo");

                        if (doctorSiteInfo.has("biography")) {
                            String bio = doctorSiteInfo.getString("biography");

                            if (bio.length() >= 2) {

                                TextView row0_description1 = findViewById(R.id.row0_description1);
                                TextView row0_description2 = findViewById(R.id.row0_description2);
                                row0_description1.setText(bio);
                                row0_description2.setText(bio);


                                // Replaces the plain text set just above with the HTML-rendered
                                // version.
                                row0_description1.setText(Html.fromHtml(bio));
                                row0_description2.setText(Html.fromHtml(bio));

                                findViewById(R.id.bio).setVisibility(View.VISIBLE);

                                LinearLayout expandable_ll = findViewById(R.id.expandable_ll);

                                // The length counts the raw HTML, tags included. Over 200
                                // characters the collapsible copy and its toggle are shown;
                                // otherwise the full copy is shown without a toggle.
                                if(bio.length()>200) {
                                    expandable_ll.setVisibility(View.VISIBLE);

                                    row0_description1.setVisibility(View.GONE);
                                    row0_description2.setVisibility(View.VISIBLE);
                                }else{
                                    expandable_ll.setVisibility(View.GONE);

                                    row0_description1.setVisibility(View.VISIBLE);
                                    row0_description2.setVisibility(View.GONE);
                                }
                            }

                            // Read only when the biography key is present, since it sits inside
                            // that check.
                            if (doctorSiteInfo.has("average_wating_time")) {
                                if (doctorSiteInfo.getString("average_wating_time").length() > 0) {
                                    TextView average_wating_time = findViewById(R.id.average_wating_time_text);
                                    average_wating_time.setText(doctorSiteInfo.getString("average_wating_time"));
                                }
                            }
                        }

                        // isNull rules out a JSON null. The amount overrides the payment text set
                        // in initialData.
                        if (responseJsonObject.has("payment_amount") && !responseJsonObject.isNull("payment_amount")) {
                             doctor.setPaymentAmount(responseJsonObject.getString("payment_amount"));
                            if (doctor.getPaymentAmount() != null && !doctor.getPaymentAmount().equals("null")) {
                                TextView peyment_status_text = findViewById(R.id.peyment_status_text);
                                peyment_status_text.setText(doctor.getPaymentAmount());
                            }
                        }



                        if (responseJsonObject.has("insurances")) {
                            LinearLayout bime = findViewById(R.id.bime);
                             bime.setVisibility(View.VISIBLE);
                            JSONObject insurancesObject = responseJsonObject.getJSONObject("insurances");
                            // Flattens the insurances object text to pull out its values. Removing
                            // commas, braces and colons, collapsing doubled quotes and splitting
                            // on quotes leaves the values at even indexes. For {"a":"x","b":"y"}
                            // the text becomes "a"x"b"y", the split gives empty, a, x, b, y, and
                            // the kept items are empty, x, y.
                            String val1 = insurancesObject.toString().replace(",", "");
                            String val2 = val1.replace("{", "");
                            String val3 = val2.replace("}", "");
                            String val4 = val3.replace(":", "");
                            val4 = val4.replace("\"\"", "\"");

                            String[] arrayStr = val4.split("\"");
                            ArrayList<String> items = new ArrayList<>();
                            for (int i = 0; i < arrayStr.length; i++) {
                                if (i % 2 == 0)
                                    items.add(arrayStr[i]);
                            }

                            if (items.size() >= 1) {

                                TextView row3_6_description = findViewById(R.id.row3_6_description);
                                StringBuilder insurancesMsg = new StringBuilder();
                                for (int i = 0; i < items.size(); i++) {
                                    // Index 0 holds the empty piece before the first quote, so it
                                    // is appended without a separator; the items empty, x, y give
                                    // x ، y.
                                    if (i == items.size() - 1 || i == 0) {
                                        insurancesMsg.append(items.get(i));
                                    } else {
                                        insurancesMsg.append(items.get(i)).append(" ، ");
                                    }
                                }
                                row3_6_description.setText(insurancesMsg);
                            }
                        }

                     } catch (JSONException e) {
                         e.printStackTrace();
                    }
                }, error -> {
            new ErrorHandler(this, error);
        });

        AppController.getInstance(getApplicationContext()).addToRequestQueue(jsonObjectRequest);
    }

    /**
     * PUT to the visit counter with app_visits set to 1. On success every cached
     * HomeFragment.doctorsLazy entry with this id gets its visit count raised by one. A
     * non-numeric count throws, and the catch ends the loop.
     */
    private void doctorVisitPagePlusPlus() {
        MosiReq jsonObjectRequest = new MosiReq(Request.Method.PUT,
                Configs.clientIncreaseVisitPage + "/" + doctor.getId(),

                (String response) -> {
                    String responseClean = Configs.getResponseClear(response);
                    Configs.print(responseClean);
                    try {
                        for (int i = 0; i < HomeFragment.doctorsLazy.size(); i++) {
                            if (HomeFragment.doctorsLazy.get(i).getId().equals(doctor.getId())) {
                                int visitNum = Integer.parseInt(HomeFragment.doctorsLazy.get(i).getNumber_visit());
                                visitNum++;
                                HomeFragment.doctorsLazy.get(i).setNumber_visit(String.valueOf(visitNum));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }, error -> {
            new ErrorHandler(this, error);
        }) {
            @Override
            public byte[] getBody() {
                Map<String, String> params = new HashMap<>();
                params.put("app_visits", "1");
                return Configs.EN(new JSONObject(params).toString()).getBytes();
            }
        };

        AppController.getInstance(getApplicationContext()).addToRequestQueue(jsonObjectRequest);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * MapView must get the activity lifecycle calls; the map is paused before the activity.
     */
    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The map is destroyed before the activity so it can release its resources.
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    /**
     * When goToTurns is set, this screen closes. Otherwise continueToGetTurn alone replays the
     * booking tap, and both flags together replay the bookmark tap. Both flags are then cleared so
     * each replay happens once.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        if (MainActivity.goToTurns) {
            finish();
        } else {
            if (!MainActivity.continueToBookmark && MainActivity.continueToGetTurn && next != null) {
                next.callOnClick();
            }
            if (MainActivity.continueToBookmark && MainActivity.continueToGetTurn && bookmarkIcon != null) {
                bookmarkIcon.callOnClick();
            }
            MainActivity.continueToGetTurn = false;
            MainActivity.continueToBookmark = false;
        }
    }
    /**
     * POSTs a notify-me request with the profile id, the user id and the user's mobile while a
     * loading dialog shows. The dialog is dismissed on success, on a parse failure and on a
     * network error. An already exists error answer shows a toast; any other answer shows the
     * confirmation sheet.
     */
    private void requestTurn() {
        LoadingDialog loadingDialog = new LoadingDialog(DoctorProfileActivity.this);
        loadingDialog.show();
        MosiReq jsonObjectRequest = new MosiReq(Request.Method.POST,
                Configs.requestTurn,

                (String response) -> {

                    String responseClean = Configs.getResponseClear(response);
                     try {
                         JSONObject jsonObject1 = new JSONObject(responseClean);
                         JSONObject jsonObject = jsonObject1.getJSONObject("response");

                         loadingDialog.dismiss();

                         boolean alreadyExists = false;

                         if (jsonObject.has("error") && jsonObject.getString("error").equals("already exists")) {
                             Configs.showToast("اطلاع رسانی از نوبت دار شدن این پزشک برای شما ثبت شده است!", this);
                             alreadyExists = true;
                         }

                         if (!alreadyExists)
                             showSuccessDialog("اطلاع رسانی از نوبت دار شدن این پزشک برای شما فعال شد و از طریق پیامک به شما اطلاع داده میشود");

                    } catch (Exception e) {
                         e.printStackTrace();

                        loadingDialog.dismiss();
                    }


                }, error -> {
            new ErrorHandler(this, error);
            Configs.showToast("خطایی رخ داده است", this);

            loadingDialog.dismiss();
        })

        {
            @Override
            public byte[] getBody() {
                Map<String, String> params = new HashMap<>();
                params.put("doctor_id", String.valueOf(doctor.getId()));
                params.put("user_applications_id", String.valueOf(AppPreferencesHelper.getInstance(DoctorProfileActivity.this).getUserId()));
                // The mobile number comes from MainActivity.client, which must already be set
                // when a signed-in user reaches this request.
                params.put("mobile", MainActivity.client.getMobile());
                return Configs.EN(new JSONObject(params).toString()).getBytes();
            }
        };
        AppController.getInstance(this).addToRequestQueue(jsonObjectRequest);
    }
    /**
     * Shows the notify-me bottom sheet as the confirmation.
     */
    private void showSuccessDialog(String msg) {

        showNotifyBottomSheet();
    }

}
