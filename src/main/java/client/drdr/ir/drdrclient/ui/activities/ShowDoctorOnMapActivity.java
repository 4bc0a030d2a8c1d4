/*
 * Shows one Doctor, passed as the Serializable extra "Doctor", on a Google map, with a share
 * button and a button that hands its coordinates to an external map app. onCreate reads the
 * extras, then initialMap creates the MapView and waits for the map; the map callback styles it
 * and calls setUpMapIfNeeded, which installs the listeners and the custom info window and adds the
 * marker through addMarker. The doctor and marker fields are shared by these callbacks, and doctor
 * is dereferenced without a null check, so the intent must carry a Doctor. Pressing the
 * my-location button runs checkGps, which asks Play services whether the location settings fit a
 * high-accuracy request.
 */
package client.drdr.ir.drdrclient.ui.activities;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import client.drdr.ir.drdrclient.R;
import client.drdr.ir.drdrclient.configs.Configs;
import client.drdr.ir.drdrclient.controllers.AppController;
import client.drdr.ir.drdrclient.enums.Event;
import client.drdr.ir.drdrclient.models.Doctor;
import client.drdr.ir.drdrclient.utils.GPSTracker;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.picasso.Picasso;

public class ShowDoctorOnMapActivity extends AppCompatActivity {


    /**
     * Index 1, MAP_TYPE_NORMAL, is the only entry read in this class.
     */
    private final int[] MAP_TYPES = {GoogleMap.MAP_TYPE_SATELLITE,
            GoogleMap.MAP_TYPE_NORMAL,
            GoogleMap.MAP_TYPE_HYBRID,
            GoogleMap.MAP_TYPE_TERRAIN,
            GoogleMap.MAP_TYPE_NONE};
    /**
     * Null until the getMapAsync callback assigns it, which happens before setUpMapIfNeeded is
     * called.
     */
    private GoogleMap googleMap;
    /**
     * Only non-null inside checkGps, which builds it and clears it again at its end.
     */
    private GoogleApiClient googleApiClient;
    private MapView mapView;
    /**
     * Read once from the intent and used by the map callback, the info window adapter and the
     * direction button.
     */
    Doctor doctor;
    private Marker marker;
    /**
     * getStringExtra returns null when the "share" extra is absent, so the shared text is then
     * null.
     */
    private String shareText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_doctor_on_map);
        // Returns null if the extra is missing, and the later getLat and getLong calls would then
        // throw.
        doctor = (Doctor) getIntent().getSerializableExtra("Doctor");
        shareText = getIntent().getStringExtra("share");
        initialMap(savedInstanceState);
        initialActionListener();

    }

    // The MapView follows the activity's lifecycle, as the Maps SDK asks.
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        // Pause and destroy reach the MapView before super, the reverse of the resume order.
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    private void initialActionListener() {
        ImageView back = findViewById(R.id.back);
        back.setOnClickListener(v -> this.onBackPressed());
        ImageView shareImage = findViewById(R.id.share);
        // Sends shareText as plain text with a fixed subject; createChooser makes the user pick
        // the target app on every press.
        shareImage.setOnClickListener(v -> {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "دکتر دکتر");
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            startActivity(Intent.createChooser(sendIntent, "ارسال با ..."));
        });
        CardView wayCardView = findViewById(R.id.way_card);
        // Builds a geo URI in the form geo:lat,long?q=lat,long(label). With lat 35.7, long 51.4,
        // first name A, last name B and is_doctor 0, the URI is
        // geo:35.7,51.4?q=35.7%2C51.4(A%20B), since Uri.encode turns the comma and the space into
        // escapes and leaves the parentheses.
        wayCardView.setOnClickListener(v -> {
            AppController.logEvent(Event.ClickOnDirection, this);
            String uriBegin;
            // When is_doctor is 1, a fixed prefix text goes before the first name inside the
            // label.
            if (doctor.getIs_doctor() == 1) {
                uriBegin = "geo:" + doctor.getLat() + "," + doctor.getLong() +
                        "?q=" + Uri.encode(doctor.getLat() + "," + doctor.getLong() +
                        "(مطب دکتر" + doctor.getFirst_name() + " " + doctor.getLast_name() + ")");
            } else {
                uriBegin = "geo:" + doctor.getLat() + "," + doctor.getLong() +
                        "?q=" + Uri.encode(doctor.getLat() + "," + doctor.getLong() +
                        "(" + doctor.getFirst_name() + " " + doctor.getLast_name() + ")");
            }
            Uri uri = Uri.parse(uriBegin);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // startActivity throws ActivityNotFoundException when no installed app handles geo
            // URIs; the catch shows a toast instead of crashing.
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Configs.showToast("خطایی رخ داده لطفا از نصب بودن اپلیکیشن نقشه اطمینان حاصل کنید", this);
            }
        });
    }

    private void initialMap(Bundle savedInstanceState) {
        mapView = findViewById(R.id.mapView);
        // The MapView is created with the saved state and resumed here, ahead of the activity's
        // own onResume, which resumes it again.
        mapView.onCreate(savedInstanceState);
        mapView.onResume();

        try {
            // A failure here is only logged; map setup still goes on.
            MapsInitializer.initialize(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs once a map is ready; the view is made visible only at that point.
        mapView.getMapAsync(googleMap -> {
            mapView.setVisibility(View.VISIBLE);
            this.googleMap = googleMap;
            this.googleMap.setMapType(MAP_TYPES[1]);
            this.googleMap.setMapStyle(
                    MapStyleOptions.loadRawResourceStyle(this, R.raw.map_day));
            // The camera starts at zoom 15; addMarker later animates it to zoom 17.
            this.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(doctor.getLat(), doctor.getLong()), 15));

            this.googleMap.getUiSettings().setMyLocationButtonEnabled(true);
            // Without location permission the Maps SDK throws SecurityException; the map then
            // shows the doctor without my location, as MapFragment does.
            try {
                this.googleMap.setMyLocationEnabled(true);
            } catch (SecurityException e) {
                e.printStackTrace();
            }
            // Called after googleMap is assigned, so setUpMapIfNeeded takes its non-null branch.
            setUpMapIfNeeded();
        });

    }

    @SuppressLint("InflateParams")
    private void setUpMapIfNeeded() {
        if (googleMap == null) {
            googleMap.setMyLocationEnabled(true);
        } else {
            // Returning false lets the map's default behaviour, moving the camera to the user's
            // location, run after checkGps.
            googleMap.setOnMyLocationButtonClickListener(() -> {
                checkGps();
                return false;
            });

            getCurrentLocation();

            googleMap.getUiSettings().setAllGesturesEnabled(true);

            googleMap.setOnMarkerClickListener(marker -> {
                try {
                    String[] description = marker.getSnippet().split("@#@", -1);
                    ImageView profileIcon;
                    LayoutInflater layoutInflater =
                            (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View layout;
                    if (layoutInflater != null) {
                        layout = layoutInflater.inflate(R.layout.snippet_layout, null);
                        profileIcon = layout.findViewById(R.id.item_picture);
                        Picasso.get().load(Uri.parse(description[1])).into(profileIcon);
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                // Returning false keeps the default marker-click behaviour of centring the marker
                // and opening its info window.
                return false;
            });
            // Since getInfoWindow returns a view, that view is the whole window and
            // getInfoContents is not consulted.
            googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

                @Override
                public View getInfoWindow(Marker marker) {
                    View snippet = getLayoutInflater().inflate(R.layout.snippet_layout, null);
                    if (snippet != null) {
                        TextView title = snippet.findViewById(R.id.title_text);
                        TextView content = snippet.findViewById(R.id.descrption_text);
                        // snippet holds "<description>@#@<profile image url>"; the limit keeps an
                        // empty url as index 1
                        String[] description = marker.getSnippet().split("@#@", -1);
                        String contentText = description[0];
                        int id_image;
                        title.setText(marker.getTitle());
                        content.setText(contentText);
                        // Placeholder choice: for doctors, gender 0 gives p1_1 and anything else
                        // gives p1_0. For others, type_of_activity 1 to 6 gives p1 to p6 and any
                        // other value gives p1, so type 4 gives p4.
                        if (doctor.getIs_doctor() == 1) {
                            if (doctor.getGender() == 0) {
                                id_image = R.drawable.p1_1;
                            } else {
                                id_image = R.drawable.p1_0;
                            }
                        } else {
                            switch (doctor.getType_of_activity()) {
                                case 1:
                                    id_image = R.drawable.p1;
                                    break;
                                case 2:
                                    id_image = R.drawable.p2;
                                    break;
                                case 3:
                                    id_image = R.drawable.p3;
                                    break;
                                case 4:
                                    id_image = R.drawable.p4;
                                    break;
                                case 5:
                                    id_image = R.drawable.p5;
                                    break;
                                case 6:
                                    id_image = R.drawable.p6;
                                    break;
                                default:
                                    id_image = R.drawable.p1;
                            }
                        }
                        ImageView profileIcon = snippet.findViewById(R.id.item_picture);
                        // The Maps SDK draws an info window as a static image, so a picture
                        // Picasso finishes loading afterwards appears only when the window is
                        // shown again.
                        Picasso.get().load(Uri.parse(description[1])).placeholder(id_image).into(profileIcon);
                    }

                    return snippet;
                }

                @Override
                public View getInfoContents(Marker marker) {

                    return null;
                }
            });
            // The adapter and listeners are installed before the marker is added, so its first
            // info window already uses the custom layout.
            addMarker(doctor);
            // Each showInfoWindow runs getInfoWindow again. The delayed call shows the window once
            // more two seconds later, by which time the profile image may have loaded into
            // Picasso's cache.
            if (marker != null) {
                marker.showInfoWindow();
                marker.hideInfoWindow();
                marker.showInfoWindow();
                marker.hideInfoWindow();
                // A Handler built without a Looper uses the current thread's looper, which is the
                // main thread inside the map callback.
                new Handler().postDelayed(() -> marker.showInfoWindow(), 2000);
            }
        }
    }

    private void getCurrentLocation() {
        GPSTracker gpsTracker = new GPSTracker(this);
        gpsTracker.canGetLocation();
    }

    /**
     * Adds the single marker for the doctor, stores it in the marker field and animates the camera
     * to it.
     */
    private void addMarker(Doctor doctor) {
        LatLng doctor_location = new LatLng(doctor.getLat(), doctor.getLong());
        String title;
        // Only is_doctor 0 gets the plain name; any other value gets the doctor prefix.
        if (doctor.getIs_doctor() == 0) {
            title = doctor.getFirst_name() + " " + doctor.getLast_name();
        } else {
            title = "دکتر " + doctor.getFirst_name() + " " + doctor.getLast_name();
        }
        // width is read from small_width and height from small_height. createScaledBitmap takes width then
        // height, so small_width sets the marker width.
        float width = getResources().getDimension(R.dimen.small_width);
        float height = getResources().getDimension(R.dimen.small_height);
        // The cast needs markerpng to be a bitmap drawable; any other drawable type throws
        // ClassCastException.
        Bitmap src = ((BitmapDrawable) getResources().getDrawable(R.drawable.markerpng)).getBitmap();
        // The float dimensions are truncated by the int casts, so 40.7 px becomes 40; filtering is
        // off.
        Bitmap dest = Bitmap.createScaledBitmap(src, (int) width, (int) height, false);
        // The default text is education and proficiency joined by a space. It is replaced by
        // proficiency_description only when that is non-null, not the literal text "null" and at
        // least 2 characters long, so "A" keeps the default.
        String description = doctor.getEducation() + " " + doctor.getProficiency();
        String proficiency_description = doctor.getProficiency_description();
        if (proficiency_description != null && !proficiency_description.equals("null") && proficiency_description.length() >= 2) {
            description = proficiency_description;
        }
        // The snippet uses the "@#@" separator that both marker callbacks split on.
        marker = googleMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(dest))
                .position(doctor_location).title(title)
                .snippet(description + "@#@" + doctor.getProfile_img()));
        // Zoom 17 is closer than the starting zoom of 15, so the camera animates inwards to the
        // marker.
        CameraPosition cameraPosition = new CameraPosition.Builder().target(doctor_location)
                .zoom(17).build();
        googleMap.animateCamera(
                CameraUpdateFactory.newCameraPosition(cameraPosition));
        googleMap.getUiSettings().setZoomControlsEnabled(true);
    }

    /**
     * Connects a Play services client and checks whether the device settings allow a high-accuracy
     * location request; if the answer is RESOLUTION_REQUIRED, it shows the system dialog.
     */
    private void checkGps() {
        // This is always true: the field starts null, and both of its assignments sit in this
        // block, which ends by clearing it.
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API).addConnectionCallbacks(new
                    GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected(@Nullable Bundle bundle) {

                        }

                        @Override
                        public void onConnectionSuspended(int i) {

                        }
                    }).addOnConnectionFailedListener(connectionResult -> {

            }).build();
            googleApiClient.connect();

            LocationRequest locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            // The intervals are in milliseconds: 30 s normally and 5 s at the fastest.
            locationRequest.setInterval(30 * 1000);
            locationRequest.setFastestInterval(5 * 1000);
            LocationSettingsRequest.Builder builder = new
                    LocationSettingsRequest.Builder().addLocationRequest(locationRequest);

            // setAlwaysShow(true) shows the settings dialog without the option to never ask again.
            builder.setAlwaysShow(true);

            PendingResult<LocationSettingsResult> result =
                    LocationServices.SettingsApi.checkLocationSettings(googleApiClient,
                            builder.build());
            // A local copy is needed because the field is cleared before the callback runs; the
            // callback disconnects this client.
            GoogleApiClient client = googleApiClient;
            result.setResultCallback(result1 -> {
                client.disconnect();
                final Status status = result1.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // All location settings are satisfied.
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied. But could be
                        // fixed by showing the user
                        // a dialog.
                        try {
                            // Show the dialog by calling
                            // startResolutionForResult().
                            status.startResolutionForResult(this, 1000);
                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // Location settings are not satisfied. However, we have
                        // no way to fix the
                        // settings so we won't show the dialog.
                        break;
                }
            });
            // Clearing the field means every press of the location button builds and connects a
            // new client, which is disconnected once the answer is in.
            googleApiClient = null;
        }
    }
}
