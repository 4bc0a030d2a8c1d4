/*
 * Shows the doctors held in HomeFragment's static list as clustered pins on a Google map, with
 * bars for city, proficiency, filters, search and sort, and four dashboard toggles for map type,
 * route mode, traffic and full screen. setActivity and setHomeFragment must run before the view is
 * created, because creation reads both. onCreateView inflates the layout once and keeps it, then
 * posts initialMap; its map-ready callback wires the cluster manager, renderer, info window
 * adapter and click listeners. The two refresh methods clear the map and rebuild the pins through
 * addMarker, which packs each doctor into a snippet string joined by "@#@"; the info window
 * adapter and the renderer split that string again. In route mode a pin tap sends a directions
 * request through DownloadTask and then ParserTask, which draws the returned path as a polyline.
 */
package client.drdr.ir.drdrclient.ui.fragments.mainPageFragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import client.drdr.ir.drdrclient.R;
import client.drdr.ir.drdrclient.adapters.recyclerViewAdapters.RecyclerViewAdapterCategory;
import client.drdr.ir.drdrclient.configs.Configs;
import client.drdr.ir.drdrclient.controllers.AppController;
import client.drdr.ir.drdrclient.controllers.AppPreferencesHelper;
import client.drdr.ir.drdrclient.enums.Event;
import client.drdr.ir.drdrclient.enums.FragmentsType;
import client.drdr.ir.drdrclient.models.Doctor;
import client.drdr.ir.drdrclient.models.MyItem;
import client.drdr.ir.drdrclient.models.SelectItem;
import client.drdr.ir.drdrclient.ui.activities.DoctorProfileActivity;
import client.drdr.ir.drdrclient.ui.activities.MainActivity;
import client.drdr.ir.drdrclient.ui.alertDialogs.FilterDialog;
import client.drdr.ir.drdrclient.ui.alertDialogs.NormalSelectItemDialog;
import client.drdr.ir.drdrclient.ui.alertDialogs.SelectItemDialog;
import client.drdr.ir.drdrclient.utils.DirectionsJSONParser;
import client.drdr.ir.drdrclient.utils.GPSTracker;
import client.drdr.ir.drdrclient.utils.view.Fab;

import com.androidadvance.topsnackbar.TSnackbar;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;
import com.gordonwong.materialsheetfab.MaterialSheetFab;
import com.gordonwong.materialsheetfab.MaterialSheetFabEventListener;
import com.squareup.picasso.Picasso;

import it.sephiroth.android.library.bottomnavigation.BottomNavigation;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

import org.json.JSONObject;

/**
 * Cluster item info window clicks arrive through the implemented interface, but that method is
 * empty; taps on map info windows are handled by the listener that setUpMapIfNeeded installs.
 */
public class MapFragment extends SupportFragment implements ClusterManager.OnClusterItemInfoWindowClickListener<MyItem> {

    /**
     * Kept across onCreateView calls and handed back unchanged unless error is non-zero.
     * onDestroyView detaches it from its parent so it can be attached again.
     */
    private View rootView;
    private ViewGroup container;
    private LayoutInflater inflater;
    /**
     * Stored so that initialMap, which runs 200 ms after onCreateView, can still pass the bundle
     * to MapView.onCreate.
     */
    private Bundle savedInstanceState;

    private LinearLayout filter_val, sort_val, filter_remove;
    private TextView filter_count, sort_type;
    private ImageView right;


    private HomeFragment homeFragment;
    /**
     * Request code for the location permission, used by locationPermission,
     * checkLocationPermission and onRequestPermissionsResult.
     */
    private final int MY_PERMISSIONS_REQUEST_LOCATION = 99;
    private MaterialSheetFab materialSheetFab;
    /**
     * Flipped on each map tap by the listener set in initialFab.
     */
    private boolean showFabsStatus = false;
    /**
     * Only index 1 (normal, the default and the state when dashboard tab 1 is off) and index 2
     * (hybrid, when tab 1 is on) are used in this class.
     */
    private final int[] MAP_TYPES = {GoogleMap.MAP_TYPE_SATELLITE, GoogleMap.MAP_TYPE_NORMAL, GoogleMap.MAP_TYPE_HYBRID, GoogleMap.MAP_TYPE_TERRAIN, GoogleMap.MAP_TYPE_NONE};
    private MapView mapView;
    private GoogleMap googleMap;
    /**
     * Counts setCityAndProvince calls over the whole life of the fragment and is never reset, so
     * its retry cap is shared by every inflation.
     */
    private int reloadFlag = 0;
    /**
     * Route lines currently on the map. The list is emptied before a new route is drawn and when
     * route mode is off, so it holds at most one line after ParserTask finishes.
     */
    private ArrayList<Polyline> polylines = new ArrayList<>();
    /**
     * Origin and destination of the route being requested. It is created in the map-ready callback
     * and read only when a pin is tapped.
     */
    private ArrayList<LatLng> mMarkerPoints;
    /**
     * 0 means no location fix yet. A pin tap then asks for the location again instead of measuring
     * a distance.
     */
    private double myLat = 0, myLong = 0;
    private GoogleApiClient googleApiClient;
    private ClusterManager<MyItem> clusterManager;
    /**
     * Collects the position of every pin that addMarker places. It must be replaced by a new
     * Builder before each rebuild, or pins from an earlier list would widen the camera bounds.
     */
    private LatLngBounds.Builder animateCameraBuilder;
    private boolean dashboardTab1Status = false, dashboardTab2Status = false, dashboardTab3Status = false, dashboardTab4Status = false;
    /**
     * Incremented when the map-ready callback throws. A non-zero value makes the next
     * doThisOnCreateFragment drop rootView and inflate the layout again.
     */
    private int error = 0;

    public RecyclerViewAdapterCategory category;
    private RecyclerView category_recycler_view;


    private MainActivity activity;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        this.container = container;
        this.savedInstanceState = savedInstanceState;
        doThisOnCreateFragment();
        return rootView;
    }

    /**
     * Mirrors whether the settings sheet is showing. It is set by the sheet's event listener and
     * read by the sort click to choose between showing and hiding the sheet.
     */
    private boolean settingIsShow = false;

    /**
     * Builds the view on first use and refreshes it on later uses, then handles permissions, the
     * status bar colour, resuming the map and the one-time guide. Any exception is printed and the
     * view built so far is still returned.
     */
    public void doThisOnCreateFragment() {
        try {
            // A failed map setup throws the kept view away, so the block below inflates and wires
            // a fresh one.
            if (error != 0) {
                error = 0;
                rootView = null;
            }
            if (rootView == null) {
                rootView = inflater.inflate(R.layout.fragment_map, container, false);

                filter_val = rootView.findViewById(R.id.filter_val);
                sort_val = rootView.findViewById(R.id.sort_val);
                filter_remove = rootView.findViewById(R.id.filter_remove);
                filter_count = rootView.findViewById(R.id.filter_count);
                sort_type = rootView.findViewById(R.id.sort_type);
                right = rootView.findViewById(R.id.right);

                // The waiting overlay is shown only while the Map tab is selected; the map-ready
                // callback in initialMap hides it.
                if (activity.getBottomBar().getSelectedIndex() == FragmentsType.Map.getValue()) {
                    activity.getWaiting().setVisibility(View.VISIBLE);
                    Configs.print("waiting show 3");
                }


                try {
                    setCityAndProvince();
                    initialFonts();
                    initialActionListener();
                    initialCategory();
                    initialSettingFab();

                    // The map is set up 200 ms later on the main thread, and the view is returned
                    // without a map for now. Everything that needs googleMap waits for the
                    // callback inside initialMap.
                    new Handler(activity.getMainLooper()).postDelayed(() -> initialMap(savedInstanceState), 200);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // The view already exists with its map, so only the pins are rebuilt from the
                // current doctor list.
                refreshDataFromMapFragment();
            }

            // On first creation googleMap is still null here, so the call ends in its own catch
            // block. initialMap calls it again once the map exists.
            locationPermission();


            changeStatusBarColor();

            if (checkLocationPermission()) {
                //noinspection ConstantConditions
                ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);
            }

            // When the kept view is shown again, the MapView is resumed because fragment onResume
            // may not fire for a shown or hidden fragment.
            if (mapView != null)
                mapView.onResume();

            // The guide flag is saved right after the guide is shown, so it appears once. While
            // another tab is selected the flag stays false, so the guide can still show later.
            if (!AppPreferencesHelper.getInstance(activity).getGuide3()) {
                if (activity.getBottomBar().getSelectedIndex() == FragmentsType.Map.getValue()) {
                    homeFragment.showGuide(activity, activity.getBottomBar().findViewById(R.id.tab_map), "نقشه\n\nدر این قسمت می تونید لیست پزشکان خانه را روی نقشه ببینید", R.color.colorPrimary, R.drawable.map, 3);
                    AppPreferencesHelper.getInstance(activity).setGuide3(true);
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Asks for fine location only when the platform says a rationale should be shown;
     * checkLocationPermission asks in the opposite case. The my-location layer is enabled either
     * way. Without the permission, or before the map exists, that call throws and the catch below
     * absorbs it.
     */
    private void locationPermission() {
        try {
            //noinspection ConstantConditions
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                //noinspection ConstantConditions
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);
                }
            }
            //noinspection MissingPermission
            googleMap.setMyLocationEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Fills the horizontal, reversed category strip from MainActivity's category list and scrolls
     * it to the selected category.
     */
    private void initialCategory() {
        category = new RecyclerViewAdapterCategory(MainActivity.cats.getCategory(), activity);
        category_recycler_view = rootView.findViewById(R.id.category_recycler_view);
        category_recycler_view.setVisibility(View.VISIBLE);
        category_recycler_view.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, true));
        category_recycler_view.setFocusable(false);
        category_recycler_view.setNestedScrollingEnabled(true);
        category_recycler_view.setAdapter(category);
        // The cache is as large as the category list, so no item view in the strip is recycled.
        category_recycler_view.setItemViewCacheSize(MainActivity.cats.getCategory().size());
        category_recycler_view.setDrawingCacheEnabled(true);
        category_recycler_view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);

        // selectedCat counts from 1 here, so category 1 is scrolled to adapter position 0.
        changeCatPosition(HomeFragment.selectedCat - 1);
    }

    /**
     * May be called before the view is built; the null check makes the call do nothing in that
     * case.
     */
    public void changeCatPosition(int position) {
        if (category_recycler_view != null)
            category_recycler_view.smoothScrollToPosition(position);
    }

    /**
     * System UI flags saved on entering full screen and restored on leaving it (API 19 and up).
     */
    private int beforeFullScreen;

    /**
     * Toggles full screen from the current visibility of the toolbar and the bottom bar rather
     * than from dashboardTab4Status. Both toggle branches of dashboard tab 4 therefore call it.
     */
    public void fullScreen() {

        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        BottomNavigation bottomBar = activity.getBottomBar();
        // Full screen is left only when both bars are hidden. If just one is hidden, the else
        // branch hides both.
        if (toolbar.getVisibility() == View.GONE && bottomBar.getVisibility() == View.GONE) {
            toolbar.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                activity.getWindow().getDecorView().setSystemUiVisibility(0);
            } else {
                View decorView = activity.getWindow().getDecorView();
                decorView.setSystemUiVisibility(beforeFullScreen);
            }
        } else {
            toolbar.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                //noinspection ConstantConditions
                activity.getWindow().getDecorView().setSystemUiVisibility(View.GONE);
            } else {
                //noinspection ConstantConditions
                View decorView = activity.getWindow().getDecorView();
                // The current flags are saved before they are replaced, so leaving full screen
                // puts back exactly what was set before.
                beforeFullScreen = decorView.getSystemUiVisibility();
                // Sticky immersive mode lets a swipe reveal the navigation bar for a moment, after
                // which it hides again.
                int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                decorView.setSystemUiVisibility(uiOptions);
            }
        }
    }


    private void changeStatusBarColor() {
        // setStatusBarColor takes effect only when the translucent-status flag is cleared and the
        // system-bar-backgrounds flag is set, so all three calls go together.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimary));
        }
    }

    /**
     * Creates the settings sheet that opens from the setting FAB, with an overlay behind it. Its
     * listener keeps settingIsShow in step with the sheet.
     */
    private void initialSettingFab() {
        Fab fab = rootView.findViewById(R.id.setting_fab);
        View sheetView = rootView.findViewById(R.id.fab_sheet);
        View overlay = rootView.findViewById(R.id.overlay);


        int sheetColor = getResources().getColor(R.color.white90);
        int fabColor = getResources().getColor(R.color.white);

        // Create material sheet FAB
        materialSheetFab = new MaterialSheetFab<>(fab, sheetView, overlay, sheetColor, fabColor);

        // The flag is set at the start and at the end of each animation, so a tap during an
        // animation already sees the new state.
        materialSheetFab.setEventListener(new MaterialSheetFabEventListener() {
            @Override
            public void onShowSheet() {
                super.onShowSheet();
                settingIsShow = true;
            }

            @Override
            public void onSheetShown() {
                super.onSheetShown();
                settingIsShow = true;
            }

            @Override
            public void onHideSheet() {
                super.onHideSheet();
                settingIsShow = false;
            }

            @Override
            public void onSheetHidden() {
                super.onSheetHidden();
                settingIsShow = false;
            }
        });


    }

    /**
     * Runs from the delayed post in doThisOnCreateFragment. The MapView lifecycle must start with
     * onCreate before getMapAsync is called; all map wiring happens in the callback.
     */
    private void initialMap(Bundle savedInstanceState) {
        mapView = rootView.findViewById(R.id.mapView);
        mapView.onCreate(savedInstanceState);
        mapView.onResume();


        try {
            // Initialises the Maps SDK so that the factories used later, such as
            // BitmapDescriptorFactory in the renderer, are ready.
            MapsInitializer.initialize(activity.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }


        checkLocationPermission();


        // Runs on the main thread once the map is ready. Any exception in it is counted in error,
        // which makes the next creation rebuild the view.
        mapView.getMapAsync(googleMap -> {
            try {
                // The overlay shown in doThisOnCreateFragment is hidden here, as soon as the map
                // is ready.
                activity.getWaiting().setVisibility(View.GONE);
                mapView.setVisibility(View.VISIBLE);
                this.googleMap = googleMap;
                clusterManager = new ClusterManager<>(activity, this.googleMap);
                // The cluster manager listens for camera idle, so clusters are recomputed after
                // each zoom or pan stops.
                this.googleMap.setOnCameraIdleListener(clusterManager);
                clusterManager.setRenderer(new MyClusterRenderer(activity, this.googleMap, clusterManager));
                // Info windows go through the cluster manager's marker manager. That manager
                // passes marker windows to the collection adapter that setUpMapIfNeeded sets.
                this.googleMap.setInfoWindowAdapter(clusterManager.getMarkerManager());
                // The map holds one info window click listener; setUpMapIfNeeded, called below,
                // replaces this one with its own.
                this.googleMap.setOnInfoWindowClickListener(clusterManager);


                // initialFab registers a map click listener, so it can run only after googleMap
                // has been assigned.
                initialFab();


                this.googleMap.setMapType(MAP_TYPES[1]);
                this.googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(activity,
                        R.raw.map_day));

                // Starting camera at a fixed centre and zoom 4.5. The refresh methods fall back to
                // the same view when no pin can be placed.
                LatLng iranCenter = new LatLng(31.87, 54.37);
                this.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(iranCenter, 4.5f));
                this.googleMap.getUiSettings().setMyLocationButtonEnabled(true);
                this.googleMap.getUiSettings().setMapToolbarEnabled(true);


                locationPermission();


                // googleMap is set by now, so setUpMapIfNeeded takes its branch that installs the
                // click listeners and the first pins.
                setUpMapIfNeeded();
                // Created after the listeners are registered; the marker click listener reads it
                // only when a pin is tapped.
                mMarkerPoints = new ArrayList<>();

                // getCurrentLocation runs first because addCircle centres on HomeFragment.userLat
                // and userLong, which it updates.
                getCurrentLocation();
                addCircle();


                // Takes two views by numeric id from the parent of the view with id 1, drops their
                // top and start rules and pins them to the bottom-end corner. The margins are in
                // pixels; with 30 and 180 at the bottom, the second view sits 150 px above the
                // first.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                        ((View) getView().findViewById(Integer.parseInt("1")).getParent()).findViewById(Integer.parseInt("2"))
                                .getLayoutParams();
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START, 0);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);

                layoutParams.setMargins(0, 0, 30, 30);


                RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams)
                        ((View) getView().findViewById(Integer.parseInt("1")).getParent()).findViewById(Integer.parseInt("4"))
                                .getLayoutParams();
                layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_START, 0);
                layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);

                layoutParams2.setMargins(0, 0, 30, 180);
            } catch (Exception e) {
                e.printStackTrace();
                error++;
            }
        });


    }

    /**
     * Rebuilds pins from HomeFragment.allDoctors when this fragment asks for it. While the home
     * list is still loading, it only shows the waiting overlay and leaves the map unchanged.
     */
    public void refreshDataFromMapFragment() {
        if (!activity.getHomeFragment().isLoadingAllDoctors) {
            animateCameraBuilder = new LatLngBounds.Builder();
            // clear() removes circles, polylines and markers from the map; clearItems() below also
            // empties the cluster manager so old doctors are not drawn again.
            if (googleMap != null)
                googleMap.clear();
            try {
                // Before the map is ready the cluster manager is null, so the method stops after
                // clearing.
                if (clusterManager == null)
                    return;

                clusterManager.clearItems();

                if (HomeFragment.allDoctors == null)
                    return;

                int size = 0;
                for (int i = 0; i < HomeFragment.allDoctors.size(); i++) {

                    // A latitude or longitude of exactly 0.0 counts as no location, and that
                    // doctor gets no pin.
                    if (HomeFragment.allDoctors.get(i).getLat() != 0.0 && HomeFragment.allDoctors.get(i).getLong() != 0.0) {
                        addMarker(HomeFragment.allDoctors.get(i));
                        size++;
                    }
                }

                // Items added to the cluster manager appear only after cluster() runs.
                clusterManager.cluster();


                // When a search circle exists, addCircle has already animated to it, so fitting
                // the camera to the pins is skipped.
                if (!addCircle()) {

                    if (size == 0) {
                        LatLng iranCenter = new LatLng(31.87, 54.37);
                        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(iranCenter, 4.5f));
                        activity.getWaiting().setVisibility(View.GONE);
                        initialFab();
                    } else {
                        activity.getWaiting().setVisibility(View.GONE);

                        // The camera is fitted to every placed pin, with padding of one fifth of
                        // the view width. For example, a width of 1080 px gives 216 px of padding.
                        LatLngBounds bounds = animateCameraBuilder.build();
                        int width = mapView.getWidth();
                        int height = mapView.getHeight();
                        double padding = width * .2;
                        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, width, height, (int) padding);


                        try {
                            googleMap.animateCamera(cameraUpdate);
                            initialFab();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }


                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            activity.waiting.setVisibility(View.VISIBLE);
            Configs.print("waiting show 4");

        }


    }

    /**
     * Rebuilds pins when HomeFragment supplies a new list. It works like
     * refreshDataFromMapFragment, but it does not wait for loading to finish and it tells the user
     * when there are no pins.
     */
    public void refreshDataFromHomeFragment() {

        try {
            // If the home list is still loading, the overlay is hidden and the rebuild goes ahead
            // with whatever list is present.
            if (activity.getHomeFragment().isLoadingAllDoctors) {
                activity.getWaiting().setVisibility(View.GONE);

            }
            animateCameraBuilder = new LatLngBounds.Builder();
            if (googleMap != null)
                googleMap.clear();

            if (clusterManager == null)
                return;

            clusterManager.clearItems();


            if (HomeFragment.allDoctors == null)
                return;

            int size = 0;
            for (int i = 0; i < HomeFragment.allDoctors.size(); i++) {

                if (HomeFragment.allDoctors.get(i).getLat() != 0.0 && HomeFragment.allDoctors.get(i).getLong() != 0.0) {

                    addMarker(HomeFragment.allDoctors.get(i));
                    size++;
                }
            }

            clusterManager.cluster();


            if (!addCircle()) {

                if (size == 0) {


                    // Toasts appear only while the Map tab is selected. They tell an empty result
                    // apart from results that have no stored location.
                    if (activity.getBottomBar().getSelectedIndex() == FragmentsType.Map.getValue()) {

                        if (HomeFragment.allDoctors.size() == 0)
                            Configs.showToast("نتیجه ای یافت نشد", activity);
                        else
                            Configs.showToast("برای نتایج لوکیشنی ثبت نشده", activity);
                    }


                    LatLng iranCenter = new LatLng(31.87, 54.37);
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(iranCenter, 4.5f));
                    activity.getWaiting().setVisibility(View.GONE);
                    initialFab();
                } else {
                    LatLngBounds bounds = animateCameraBuilder.build();
                    int width = mapView.getWidth();
                    int height = mapView.getHeight();
                    double padding = width * .2;
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, width, height, (int) padding);


                    try {
                        activity.getWaiting().setVisibility(View.GONE);

                        googleMap.animateCamera(cameraUpdate);
                        initialFab();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Derives a camera zoom from the circle radius, taking 16 as the zoom for 500 m and
     * subtracting one level for each doubling of the radius. The radius is padded by half. With a
     * 1000 m radius: 1500 / 500 = 3, log2(3) ≈ 1.58, and 16 - 1.58 = 14.42, which truncates to 14.
     * With 5000 m: 7500 / 500 = 15, and 16 - 3.91 truncates to 12. A null circle gives 11.
     */
    public int getZoomLevel(Circle circle) {
        int zoomLevel = 11;
        if (circle != null) {
            double radius = circle.getRadius() + circle.getRadius() / 2;
            double scale = radius / 500;
            zoomLevel = (int) (16 - Math.log(scale) / Math.log(2));
        }
        return zoomLevel;
    }


    /**
     * Draws the search-distance circle around the user and zooms to it. It returns false when the
     * distance or either user coordinate is 0.0, and true otherwise, including when the map is not
     * ready and nothing is drawn.
     */
    private boolean addCircle() {
        if (HomeFragment.distance == 0.0 || HomeFragment.userLat == 0.0 || HomeFragment.userLong == 0.0)
            return false;

        if (googleMap != null) {
            // HomeFragment.distance is in kilometres, so it is multiplied by 1000 for a radius in
            // metres; 5 km gives 5000 m.
            Circle circle = googleMap.addCircle(new CircleOptions()
                    .center(new LatLng(HomeFragment.userLat, HomeFragment.userLong))
                    .radius(HomeFragment.distance * 1000)
                    .strokeColor(activity.getResources().getColor(R.color.blackOp30)).strokeWidth(1).fillColor(activity.getResources().getColor(R.color.blackOp30)));

            circle.setClickable(true);

            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(circle.getCenter(), getZoomLevel(circle)));
        }
        return true;
    }

    // The MapView follows the fragment's resume, pause and destroy, as the Maps SDK asks.
    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null)
            mapView.onResume();
    }

    @Override
    public void onPause() {
        if (mapView != null)
            mapView.onPause();
        super.onPause();
    }

    /**
     * Creates the fragment with an empty arguments bundle; setActivity and setHomeFragment must
     * still be called before it is shown.
     */
    public static MapFragment newInstance() {
        Bundle args = new Bundle();
        MapFragment fragment = new MapFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Called from the map-ready callback once googleMap is assigned. It installs the info window,
     * my-location and pin click listeners, then places the first pins and centres on them at zoom
     * 7.
     */
    @SuppressLint("InflateParams")
    private void setUpMapIfNeeded() {

        if (googleMap == null) {

            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            googleMap.setMyLocationEnabled(true);


        } else {
            // Opens the profile of the doctor whose name matches the tapped info window title.
            // Matching is by display name, so every doctor with the same name starts a profile
            // screen.
            googleMap.setOnInfoWindowClickListener(marker -> {
                // With no network the tap is ignored.
                if (!Configs.netIsConnect(activity, 1))
                    return;


                try {
                    for (int i = 0; i < HomeFragment.allDoctors.size(); i++) {
                        // Both title forms built by addMarker are compared: with the doctor prefix
                        // when is_doctor is non-zero, and without it otherwise.
                        String title = "دکتر " + HomeFragment.allDoctors.get(i).getFirst_name() + " " + HomeFragment.allDoctors.get(i).getLast_name();
                        String title2 = HomeFragment.allDoctors.get(i).getFirst_name() + " " + HomeFragment.allDoctors.get(i).getLast_name();
                        if (marker.getTitle().equals(title) || marker.getTitle().equals(title2)) {
                            Intent intent = new Intent(activity, DoctorProfileActivity.class);
                            intent.putExtra("Doctor", HomeFragment.allDoctors.get(i));
                            activity.startActivity(intent);
                        }
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

            });

            // Returning false lets the map still move to the user's location after the GPS
            // settings check is started.
            googleMap.setOnMyLocationButtonClickListener(() -> {
                checkGps();
                return false;
            });

            getCurrentLocation();
            googleMap.getUiSettings().setAllGesturesEnabled(true);

            // Handles a pin tap. In route mode it requests directions from the user to the pin;
            // otherwise it removes any route. When a fix exists, it shows the straight-line
            // distance to the pin.
            googleMap.setOnMarkerClickListener(marker -> {

                try {
                    // The snippet fields are description, image URL, gender and is_doctor, in the
                    // order addMarker joins them.
                    String[] s = marker.getSnippet().split("@#@");

                    LayoutInflater layoutInflater = (LayoutInflater) activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    if (layoutInflater != null) {

                        View itemView = layoutInflater.inflate(R.layout.snippet_layout, null);
                        ImageView item_picture = itemView.findViewById(R.id.item_picture);
                        Uri uri = Uri.parse(s[1]);
                        Picasso.get().load(uri).into(item_picture);

                    }


                    // Without a fix, this tap only asks for the location again; the route and
                    // distance follow on a later tap.
                    if (myLat == 0 && myLong == 0) {
                        getCurrentLocation();
                    } else {


                        Location start = new Location("");
                        start.setLatitude(myLat);
                        start.setLongitude(myLong);

                        Location end = new Location("");
                        end.setLatitude(marker.getPosition().latitude);
                        end.setLongitude(marker.getPosition().longitude);


                        // Dashboard tab 2 turns route mode on. The list is cleared and then given
                        // the user's position and the pin, so it always holds exactly two points
                        // here.
                        if (dashboardTab2Status) {
                            mMarkerPoints.clear();
                            drawMarker(new LatLng(myLat, myLong));
                            drawMarker(marker.getPosition());

                            if (mMarkerPoints.size() == 2) {
                                LatLng origin = mMarkerPoints.get(0);
                                LatLng dest = mMarkerPoints.get(1);

                                // Getting URL to the Google Directions API
                                String url = getDirectionsUrl(origin, dest);

                                DownloadTask downloadTask = new DownloadTask();
                                downloadTask.execute(url);
                            }


                        } else {
                            // Leaving route mode removes the drawn route and forgets the two
                            // points.
                            mMarkerPoints.clear();
                            for (Polyline polyline : polylines) {
                                polyline.remove();
                            }
                            polylines.clear();
                        }


                        // This check needs both coordinates non-zero, which is stricter than the
                        // check above, so a fix with one zero coordinate shows no distance.
                        if (myLat != 0 && myLong != 0) {
                            float[] results = new float[1];
                            Location l1 = new Location("");
                            l1.setLatitude(myLat);
                            l1.setLongitude(myLong);
                            Location l2 = new Location("");
                            l2.setLatitude(marker.getPosition().latitude);
                            l2.setLongitude(marker.getPosition().longitude);

                            // Writes the straight-line distance in metres into results[0].
                            Location.distanceBetween(l1.getLatitude(), l1.getLongitude(), l2.getLatitude(), l2.getLongitude(), results);


                            // Kilometres to two decimals: 12345.6 m gives "12.35".
                            String s1 = "     فاصله تا موقعیت من  " + String.format("%.02f", (results[0] / 1000)) + " کیلومتر";

                            TSnackbar snackbar = TSnackbar
                                    .make(rootView.findViewById(R.id.sub_main), s1, TSnackbar.LENGTH_LONG);

                            snackbar.setActionTextColor(Color.WHITE);
                            snackbar.setIconRight(R.drawable.directions, 24);
                            snackbar.setIconPadding(8);
                            snackbar.setMaxWidth(3000);

                            View sbView = snackbar.getView();
                            sbView.setBackgroundColor(Color.parseColor("#1565c0"));


                            TextView textView = sbView.findViewById(R.id.snackbar_text);
                            textView.setTextColor(Color.WHITE);
                            Typeface typeface = Typeface.createFromAsset(activity.getAssets(), Configs.fontPathL);
                            textView.setTypeface(typeface);
                            snackbar.show();


                        }
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }


                // Returning false keeps the default behaviour, so the info window opens and the
                // camera centres on the pin.
                return false;
            });



            // A fresh builder, so only the pins placed below decide the camera centre.
            animateCameraBuilder = new LatLngBounds.Builder();
            if (HomeFragment.allDoctors != null)
                for (int i = 0; i < HomeFragment.allDoctors.size(); i++) {
                    if (HomeFragment.allDoctors.get(i).getLat() != 0.0 && HomeFragment.allDoctors.get(i).getLong() != 0.0) {
                        addMarker(HomeFragment.allDoctors.get(i));
                    }
                }
            // Marker info windows from the cluster manager are drawn by the adapter class below.
            clusterManager.getMarkerCollection().setOnInfoWindowAdapter(new MyCustomAdapterForItems());
            try {
                // build() throws IllegalStateException when no position was included, which
                // happens when no doctor had a usable location. The catch then leaves the camera
                // where it is.
                LatLngBounds bounds = animateCameraBuilder.build();
                CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(new LatLng(bounds.getCenter().latitude, bounds.getCenter().longitude), 7);

                googleMap.animateCamera(cu);
                initialFab();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads a one-off position from GPSTracker. When a position is available it is stored both
     * here and in HomeFragment's static fields, which addCircle and the other screens read.
     */
    private void getCurrentLocation() {
        GPSTracker gpsTracker = new GPSTracker(activity);
        if (gpsTracker.canGetLocation()) {
            double latitude = gpsTracker.getLatitude();
            double longitude = gpsTracker.getLongitude();
            myLat = latitude;
            myLong = longitude;
            HomeFragment.userLat = myLat;
            HomeFragment.userLong = myLong;
        }

    }

    /**
     * Turns one doctor into a cluster item. Both its title and its snippet string are read back
     * later by the info window code and the renderer.
     */
    private void addMarker(Doctor d) {
        LatLng latLng = new LatLng(d.getLat(), d.getLong());
        System.out.println("doctor.getLat() " + d.getLat());
        System.out.println("doctor.getLong() " + d.getLong());

        // Only positions strictly inside latitude 24 to 41 and longitude 43 to 64 get a pin;
        // others are skipped and are not added to the camera bounds.
        if (d.getLat() > 24 && d.getLat() < 41 && d.getLong() > 43 && d.getLong() < 64) {

            String title;
            // An is_doctor of 0 gives a bare name; any other value adds the doctor prefix,
            // matching the two forms that the info window click compares.
            if (d.getIs_doctor() == 0)
                title = d.getFirst_name() + " " + d.getLast_name();
            else
                title = "دکتر " + d.getFirst_name() + " " + d.getLast_name();
            // The description shown is proficiency_description when it is non-null, not the text
            // "null", and at least 2 characters long; otherwise proficiency is used. Image URL,
            // gender and is_doctor follow, all joined by "@#@".
            MarkerOptions options = new MarkerOptions();
            if (d.getProficiency_description() != null) {
                if (!d.getProficiency_description().equals("null")) {
                    if (d.getProficiency_description().length() >= 2)

                        options.position(latLng).title(title).snippet(d.getProficiency_description() + "@#@" + d.getProfile_img() + "@#@" + d.getGender() + "@#@" + d.getIs_doctor()); // set snippet
                    else
                        options.position(latLng).title(title).snippet(d.getProficiency() + "@#@" + d.getProfile_img() + "@#@" + d.getGender() + "@#@" + d.getIs_doctor()); // set snippet
                } else {
                    options.position(latLng).title(title).snippet(d.getProficiency() + "@#@" + d.getProfile_img() + "@#@" + d.getGender() + "@#@" + d.getIs_doctor()); // set snippet
                }
            } else {
                options.position(latLng).title(title).snippet(d.getProficiency() + "@#@" + d.getProfile_img() + "@#@" + d.getGender() + "@#@" + d.getIs_doctor()); // set snippet

            }


            // Every placed pin widens the bounds that the refresh methods fit the camera to.
            animateCameraBuilder.include(options.getPosition());


            double lat = options.getPosition().latitude;
            double lng = options.getPosition().longitude;
            // is_doctor 1 gives pin status 0; anything else gives 1. The renderer chooses a
            // gender-specific pin only for status 0 in category 1.
            MyItem offsetItem = d.getIs_doctor() == 1 ? new MyItem(lat, lng, options.getTitle(), options.getSnippet(), 0, d.getGender()) :
                    new MyItem(lat, lng, options.getTitle(), options.getSnippet(), 1, d.getGender());
            clusterManager.addItem(offsetItem);
        } else
            System.out.println("FRET 0");
    }

    /**
     * Draws the whole info window from the pin's title and snippet. A single view, inflated once,
     * is refilled for every marker.
     */
    public class MyCustomAdapterForItems implements GoogleMap.InfoWindowAdapter {

        private final View view;

        @SuppressLint("InflateParams")
        MyCustomAdapterForItems() {
            view = getLayoutInflater().inflate(R.layout.snippet_layout, null);
        }

        @Override
        public View getInfoWindow(Marker marker) {


            try {
                Typeface customFont = Typeface.createFromAsset(activity.getAssets(), Configs.fontPathL);
                Typeface customFontBold = Typeface.createFromAsset(activity.getAssets(), Configs.fontPathM);

                if (view != null) {

                    TextView title_text = view.findViewById(R.id.title_text);
                    TextView descrption_text = view.findViewById(R.id.descrption_text);


                    // Relies on the four-field snippet from addMarker; a shorter snippet makes the
                    // index reads throw.
                    String[] s = marker.getSnippet().split("@#@");

                    String tempTitle = marker.getTitle();
                    // Titles and descriptions of 25 characters or more are cut to the first 25
                    // followed by "...". A 30-character title shows 25 characters plus the dots,
                    // and a title of exactly 25 still gets the dots.
                    if (tempTitle.length() >= 25)
                        tempTitle = tempTitle.substring(0, 25) + "...";
                    title_text.setText(tempTitle);

                    String tempDesc = s[0];
                    if (tempDesc.length() >= 25)
                        tempDesc = tempDesc.substring(0, 25) + "...";
                    descrption_text.setText(tempDesc);


                    int gender = Integer.parseInt(s[2]);
                    int isDoctor = Integer.parseInt(s[3]);
                    int pinRes = R.drawable.p1;
                    // The placeholder pin follows the same category rules as the renderer: in
                    // category 1 a doctor gets a gender pin, and other categories 2 to 6 get their
                    // own pin.
                    if (HomeFragment.selectedCat == 1) {
                        if (isDoctor == 1)
                            pinRes = gender == 0 ? R.drawable.p1_1 : R.drawable.p1_0;
                    } else {
                        pinRes = R.drawable.p1;
                        switch (HomeFragment.selectedCat) {
                            case 6:
                                pinRes = R.drawable.p6;
                                break;
                            case 5:
                                pinRes = R.drawable.p5;
                                break;
                            case 4:
                                pinRes = R.drawable.p4;
                                break;
                            case 3:
                                pinRes = R.drawable.p3;
                                break;
                            case 2:
                                pinRes = R.drawable.p2;
                                break;
                        }
                    }

                    ImageView item_picture = view.findViewById(R.id.item_picture);
                    Uri uri = Uri.parse(s[1]);
                    Picasso.get().load(uri).placeholder(pinRes).into(item_picture);

                    title_text.setTypeface(customFontBold);
                    descrption_text.setTypeface(customFont);


                }

                // A non-null view from getInfoWindow replaces the whole window frame, so
                // getInfoContents is not used for these markers.
                return view;
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        public View getInfoContents(Marker arg0) {

            return null;
        }
    }

    /**
     * Returns true only when fine location is granted. When it is missing, it asks for the
     * permission only if no rationale is due, and returns false without waiting for the answer.
     */
    public boolean checkLocationPermission() {
        try {
            if (ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            MY_PERMISSIONS_REQUEST_LOCATION);
                }
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Enables the my-location layer once fine location is granted. An empty results array, which
     * comes from a cancelled request, leaves things unchanged.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        //noinspection ConstantConditions
                        ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);

                        if (googleMap != null) {
                            googleMap.setMyLocationEnabled(true);
                        }
                    }
                }

                break;
            }
        }
    }


    @Override
    public void onClusterItemInfoWindowClick(MyItem myItem) {
    }

    /**
     * Fetches the directions JSON off the main thread, then starts ParserTask from onPostExecute,
     * which runs on the main thread.
     */
    @SuppressLint("StaticFieldLeak")
    private class DownloadTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... url) {

            // Stays empty when the download fails; ParserTask then fails to parse it and draws
            // nothing.
            String data = "";

            try {
                data = downloadUrl(url[0]);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            ParserTask parserTask = new ParserTask();
            parserTask.execute(result);

        }
    }

    /**
     * Parses the directions JSON into routes with DirectionsJSONParser in the background, then
     * draws the result on the main thread.
     */
    @SuppressLint("StaticFieldLeak")
    private class ParserTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {

        @Override
        protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {

            JSONObject jObject;
            // Stays null when parsing fails, for example on the empty string DownloadTask returns
            // after an error; the NullPointerException in onPostExecute is then caught and no
            // route is drawn.
            List<List<HashMap<String, String>>> routes = null;

            try {
                jObject = new JSONObject(jsonData[0]);
                DirectionsJSONParser parser = new DirectionsJSONParser();

                routes = parser.parse(jObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return routes;
        }

        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result) {
            ArrayList<LatLng> points = null;
            PolylineOptions lineOptions = null;

            try {
                // points and lineOptions are replaced on each pass, so when several routes come
                // back only the last one is drawn.
                for (int i = 0; i < result.size(); i++) {
                    points = new ArrayList<>();
                    lineOptions = new PolylineOptions();

                    List<HashMap<String, String>> path = result.get(i);

                    for (int j = 0; j < path.size(); j++) {
                        HashMap<String, String> point = path.get(j);

                        double lat = Double.parseDouble(point.get("lat"));
                        double lng = Double.parseDouble(point.get("lng"));
                        LatLng position = new LatLng(lat, lng);

                        points.add(position);
                    }

                    lineOptions.addAll(points);
                    lineOptions.width(10);
                    lineOptions.color(activity.getResources().getColor(R.color.colorPrimary));

                }
                // The old route is removed before the new one is added, so only one route shows at
                // a time.
                for (Polyline polyline : polylines) {
                    polyline.remove();
                }
                polylines.clear();
                polylines.add(googleMap.addPolyline(lineOptions));
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Asks Play Services whether high-accuracy location settings are satisfied and, if they can be
     * resolved, shows the system dialog with request code 1000. The field is reset to null at the
     * end, so every call builds and connects a new client, which is disconnected once the answer
     * is in.
     */
    private void checkGps() {
        if (googleApiClient == null) {
            //noinspection ConstantConditions
            googleApiClient = new GoogleApiClient.Builder(activity)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected(@Nullable Bundle bundle) {

                        }

                        @Override
                        public void onConnectionSuspended(int i) {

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

            // always show the location settings dialog when a resolution is needed
            builder.setAlwaysShow(true);

            PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi
                    .checkLocationSettings(googleApiClient, builder.build());
            // The client is captured in a local because the field is cleared below before the
            // callback runs; the callback disconnects this captured client.
            GoogleApiClient client = googleApiClient;
            result.setResultCallback(settingsResult -> {
                client.disconnect();
                final Status status = settingsResult.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // All location settings are satisfied.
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
                        break;
                }
            });
            googleApiClient = null;
        }

    }

    public View getRootView() {
        return rootView;
    }

    public void setHomeFragment(HomeFragment homeFragment) {
        this.homeFragment = homeFragment;
    }


    /**
     * Shows the client's city in the top bar and stores the matching city and province in
     * HomeFragment. Until the lists and the client are loaded, it retries every 500 ms.
     */
    private void setCityAndProvince() {
        reloadFlag++;
        // reloadFlag rises on every call, so calls 1 to 9 run and the 10th does nothing. That
        // allows at most 8 retries, about 4 seconds.
        if (reloadFlag < 10) {
            if (HomeFragment.selectedProvince == null) {
                TextView city = rootView.findViewById(R.id.city);
                if (MainActivity.client != null && HomeFragment.city != null && HomeFragment.province != null) {
                    int flag = 0;
                    for (int i = 0; i < HomeFragment.city.size(); i++) {
                        // The client's city id is a string and is parsed for the comparison; a
                        // non-numeric id throws out of this method.
                        if (Integer.parseInt(MainActivity.client.getCity_id()) == HomeFragment.city.get(i).getId()) {
                            SelectItem c = HomeFragment.city.get(i);
                            city.setText(c.getTitle());
                            HomeFragment.selectedCity = c;
                            for (int j = 0; j < HomeFragment.province.size(); j++) {
                                if (HomeFragment.province.get(j).getId() == c.getProvinceId()) {
                                    HomeFragment.selectedProvince = HomeFragment.province.get(j);
                                    flag++;
                                }
                            }
                        }
                    }
                    // A city that matched but has no matching province also counts as not found
                    // and is tried again.
                    if (flag == 0)
                        new Handler().postDelayed(this::setCityAndProvince, 500);
                } else
                    new Handler().postDelayed(this::setCityAndProvince, 500);
            } else {
                // Once a province is chosen, the bar shows the city title if a city is chosen too,
                // and the province title otherwise.
                if (HomeFragment.selectedCity != null) {
                    ((TextView) rootView.findViewById(R.id.city)).setText(HomeFragment.selectedCity.getTitle());
                } else
                    ((TextView) rootView.findViewById(R.id.city)).setText(HomeFragment.selectedProvince.getTitle());
            }
        }


    }


    /**
     * Builds a directions request URL with the origin, destination, sensor flag and API key as
     * query parameters. For example, origin (35.7, 51.4) becomes "origin=35.7,51.4".
     */
    private String getDirectionsUrl(LatLng origin, LatLng dest) {

        // Origin of route
        String str_origin = "origin=" + origin.latitude + "," + origin.longitude;

        // Destination of route
        String str_dest = "destination=" + dest.latitude + "," + dest.longitude;


        // Sensor enabled
        String sensor = "sensor=false";

        String api = "key=" + getString(R.string.google_maps_api);


        // Building the parameters to the web service
        String parameters = str_origin + "&" + str_dest + "&" + sensor + "&" + api;

        // Output format
        String output = "json";

        // Building the url to the web service
        String url = "https://maps.googleapis.com/maps/api/directions/" + output + "?" + parameters;


        return url;
    }

    /**
     * A method to download json data from url
     */
    private String downloadUrl(String strUrl) throws IOException {
        // Returns the whole response body as one string, or an empty string if anything fails.
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(strUrl);

            // Creating an http connection to communicate with url
            urlConnection = (HttpURLConnection) url.openConnection();

            // Connecting to url
            urlConnection.connect();

            // Reading data from url
            iStream = urlConnection.getInputStream();

            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));

            StringBuilder sb = new StringBuilder();

            String line = "";
            // readLine drops line breaks, which does not change the meaning of JSON.
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }

            data = sb.toString();

            br.close();

        } catch (Exception e) {
            // the empty result is returned on failure
        } finally {
            // The stream and the connection are released on both success and failure.
            if (iStream != null)
                iStream.close();

            if (urlConnection != null)
                urlConnection.disconnect();
        }
        return data;
    }

    /**
     * Records a route point only; nothing is drawn on the map.
     */
    private void drawMarker(LatLng point) {
        // Adding new item to the ArrayList
        mMarkerPoints.add(point);
    }


    /**
     * Styles each of the four dashboard tabs from its status flag: on uses the bold font and the
     * primary colour, off uses the light font and the disabled colour. It does nothing when no
     * view exists yet.
     */
    private void refreshDashboardUi() {
        if (rootView == null)
            return;

        Typeface customFont = Typeface.createFromAsset(activity.getAssets(), Configs.fontPathL);
        Typeface customFontBold = Typeface.createFromAsset(activity.getAssets(), Configs.fontPathM);
        TextView dash_text1 = rootView.findViewById(R.id.dash_text1),
                dash_text2 = rootView.findViewById(R.id.dash_text2),
                dash_text3 = rootView.findViewById(R.id.dash_text3),
                dash_text4 = rootView.findViewById(R.id.dash_text4);

        ImageView dash_icon1 = rootView.findViewById(R.id.dash_icon1),
                dash_icon2 = rootView.findViewById(R.id.dash_icon2),
                dash_icon3 = rootView.findViewById(R.id.dash_icon3),
                dash_icon4 = rootView.findViewById(R.id.dash_icon4);
        if (dashboardTab1Status) {
            dash_text1.setTypeface(customFontBold);
            dash_text1.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
            DrawableCompat.setTint(dash_icon1.getDrawable(), ContextCompat.getColor(activity, R.color.colorPrimary));
        } else {
            dash_text1.setTypeface(customFont);
            dash_text1.setTextColor(activity.getResources().getColor(R.color.dashboradDisable));
            DrawableCompat.setTint(dash_icon1.getDrawable(), ContextCompat.getColor(activity, R.color.dashboradDisable));
        }

        if (dashboardTab2Status) {
            dash_text2.setTypeface(customFontBold);
            dash_text2.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
            DrawableCompat.setTint(dash_icon2.getDrawable(), ContextCompat.getColor(activity, R.color.colorPrimary));
        } else {
            dash_text2.setTypeface(customFont);
            dash_text2.setTextColor(activity.getResources().getColor(R.color.dashboradDisable));
            DrawableCompat.setTint(dash_icon2.getDrawable(), ContextCompat.getColor(activity, R.color.dashboradDisable));
        }

        if (dashboardTab3Status) {
            dash_text3.setTypeface(customFontBold);
            dash_text3.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
            DrawableCompat.setTint(dash_icon3.getDrawable(), ContextCompat.getColor(activity, R.color.colorPrimary));
        } else {
            dash_text3.setTypeface(customFont);
            dash_text3.setTextColor(activity.getResources().getColor(R.color.dashboradDisable));
            DrawableCompat.setTint(dash_icon3.getDrawable(), ContextCompat.getColor(activity, R.color.dashboradDisable));
        }

        // The full-screen icon is swapped before tinting, because the tint applies to the drawable
        // that is current at that moment.
        if (dashboardTab4Status) {
            dash_text4.setTypeface(customFontBold);
            dash_text4.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
            dash_icon4.setImageResource(R.drawable.fullscreen_exit_dashboard);
            DrawableCompat.setTint(dash_icon4.getDrawable(), ContextCompat.getColor(activity, R.color.colorPrimary));
        } else {
            dash_text4.setTypeface(customFont);
            dash_text4.setTextColor(activity.getResources().getColor(R.color.dashboradDisable));
            dash_icon4.setImageResource(R.drawable.fullscreen_dashboard);
            DrawableCompat.setTint(dash_icon4.getDrawable(), ContextCompat.getColor(activity, R.color.dashboradDisable));
        }
    }


    public RecyclerViewAdapterCategory getCategory() {
        return category;
    }

    public void setActivity(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Detaches the kept rootView from its parent so that a later onCreateView can return the same
     * view; a view that still has a parent cannot be added again.
     */
    @Override
    public void onDestroyView() {

        if (rootView != null)
            try {
                ((ViewGroup) rootView.getParent()).removeAllViews();
            } catch (Exception e) {
                e.printStackTrace();
            }
        super.onDestroyView();
    }

    /**
     * Ends the MapView lifecycle, then detaches the view as onDestroyView does.
     */
    @Override
    public void onDestroy() {
        if (mapView != null)
            mapView.onDestroy();
        if (rootView != null)
            try {
                ((ViewGroup) rootView.getParent()).removeAllViews();
            } catch (Exception e) {
                e.printStackTrace();
            }
        super.onDestroy();
    }

    /**
     * Wires the four dashboard tabs and the map click listener, then restyles the tabs. It runs
     * after every rebuild, and each run replaces the earlier listeners. googleMap must already be
     * set.
     */
    private void initialFab() {
        boolean hasFilterApply = FilterDialog.proficiencyFilter || FilterDialog.educationFilter || FilterDialog.genderFilter || FilterDialog.locationFilter || FilterDialog.distanceFilter || FilterDialog.turningOnlyFilter;

        final LinearLayout dash1 = rootView.findViewById(R.id.dash1), dash2 = rootView.findViewById(R.id.dash2), dash3 = rootView.findViewById(R.id.dash3), dash4 = rootView.findViewById(R.id.dash4);

        dash1.setOnClickListener(view -> {
            if (dashboardTab1Status) {
                // Tab 1 switches between normal and hybrid map types.
                googleMap.setMapType(MAP_TYPES[1]);
                dashboardTab1Status = false;

                refreshDashboardUi();
            } else {
                googleMap.setMapType(MAP_TYPES[2]);
                dashboardTab1Status = true;

                refreshDashboardUi();
            }
        });

        // Tab 2 only flips route mode; the pin click listener reads the flag on the next tap.
        dash2.setOnClickListener(view -> {
            if (dashboardTab2Status) {
                dashboardTab2Status = false;
                refreshDashboardUi();
            } else {
                dashboardTab2Status = true;
                refreshDashboardUi();
            }
        });

        dash3.setOnClickListener(view -> {
            if (dashboardTab3Status) {
                dashboardTab3Status = false;
                refreshDashboardUi();
                // Tab 3 turns the traffic layer off or on together with its style.
                googleMap.setTrafficEnabled(false);
            } else {
                dashboardTab3Status = true;
                refreshDashboardUi();
                googleMap.setTrafficEnabled(true);
            }
        });

        // Tab 4 flips its flag for the icon and styling; fullScreen decides the direction itself
        // from the bars' visibility.
        dash4.setOnClickListener(view -> {
            if (dashboardTab4Status) {
                dashboardTab4Status = false;
                refreshDashboardUi();
                fullScreen();
            } else {
                dashboardTab4Status = true;
                refreshDashboardUi();
                fullScreen();
            }
        });

        refreshDashboardUi();


        googleMap.setOnMapClickListener(latLng -> {
            showFabsStatus = !showFabsStatus;
        });


    }


    /**
     * Applies asset fonts to the top bar texts and the ultra-light font to the dashboard labels;
     * refreshDashboardUi later swaps the labels to light or bold.
     */
    private void initialFonts() {

        Typeface customFont = Typeface.createFromAsset(activity.getAssets(), Configs.fontPathL);
        Typeface customFontUltraLight = Typeface.createFromAsset(activity.getAssets(), Configs.fontPathU);
        TextView filters_text = rootView.findViewById(R.id.filters_text),
                city = rootView.findViewById(R.id.city),
                search_text = rootView.findViewById(R.id.search_text),
                dash_text1 = rootView.findViewById(R.id.dash_text1),
                dash_text2 = rootView.findViewById(R.id.dash_text2),
                dash_text3 = rootView.findViewById(R.id.dash_text3),
                dash_text4 = rootView.findViewById(R.id.dash_text4);
        filters_text.setTypeface(customFont);
        city.setTypeface(customFont);
        search_text.setTypeface(customFont);
        dash_text1.setTypeface(customFontUltraLight);
        dash_text2.setTypeface(customFontUltraLight);
        dash_text3.setTypeface(customFontUltraLight);
        dash_text4.setTypeface(customFontUltraLight);

    }


    /**
     * Wires the top bar: city picker, proficiency picker, filters, search, sort sheet, and the
     * back and searched-text controls of the search bar.
     */
    private void initialActionListener() {
        RelativeLayout center_layout = rootView.findViewById(R.id.center_layout), filters_layout = rootView.findViewById(R.id.filters_layout);

        LinearLayout right_layout = rootView.findViewById(R.id.right_layout);

        center_layout.setOnClickListener(view -> {
            if (!Configs.netIsConnect(activity, 1))
                return;

            AppController.logEvent(Event.ClickOnCityOnMap, activity);

            // Opens the province list first; the dialog gets this fragment and homeFragment to
            // report the choice back.
            SelectItemDialog selectItemDialog = new SelectItemDialog(this, homeFragment, 3, activity, HomeFragment.province, "انتخاب استان");
            selectItemDialog.show();
        });

        right_layout.setOnClickListener(view -> {
            if (!Configs.netIsConnect(activity, 1))
                return;

            AppController.logEvent(Event.ClickOnProficiencyOnMap, activity);

            ArrayList<SelectItem> selectItems = new ArrayList<>();
            // An extra first entry is placed before the loaded proficiencies, with 0 for both
            // numeric arguments.
            selectItems.add(new SelectItem("همـه", 0, 0));
            selectItems.addAll(HomeFragment.proficiency);
            NormalSelectItemDialog normalSelectItemDialog = new NormalSelectItemDialog(homeFragment, 2, activity, selectItems, "انتخاب تخصص", null);
            normalSelectItemDialog.show();
        });

        filters_layout.setOnClickListener(view -> {
            if (!Configs.netIsConnect(activity, 1))
                return;

            FilterDialog filterDialog = new FilterDialog(activity, activity.getHomeFragment());
            filterDialog.show();
        });
        RelativeLayout sort_layout = rootView.findViewById(R.id.sort);


        LinearLayout search = rootView.findViewById(R.id.search);

        // Switches to the search fragment and fills its text box with the current name filter,
        // cursor at the end, or empties it when there is no filter. It then opens the keyboard.
        search.setOnClickListener(view -> {

            AppController.logEvent(Event.EnterSearch, activity);


            activity.getSearchFragment().initSearchHistory();
            activity.setLastPosition(FragmentsType.Search.getValue());
            activity.getSearchFragment().setEnterType(FragmentsType.Map);
            activity.showHideFragment(activity.getMainPageFragments().get(FragmentsType.Search.getValue()), activity.getMainPageFragments().get(FragmentsType.Map.getValue()));

            if (activity.getSearchFragment().getSearch_text() != null) {
                if (HomeFragment.fullname != null) {
                    activity.getSearchFragment().getSearch_text().setText(HomeFragment.fullname);
                    activity.getSearchFragment().getSearch_text().setSelection(HomeFragment.fullname.length());
                } else {
                    activity.getSearchFragment().getSearch_text().setText("");
                }
            }


            Configs.showKeyboard(activity.getSearchFragment().getSearch_text(), activity);


        });
        // Shows or hides the sort sheet depending on settingIsShow, which the sheet listener keeps
        // current.
        sort_layout.setOnClickListener(view -> {
            Fab fab = rootView.findViewById(R.id.setting_fab);
            if (!settingIsShow) {

                materialSheetFab.showSheet();


            } else {
                materialSheetFab.hideSheet();

            }
        });
        ImageView backImg = rootView.findViewById(R.id.back);

        // Clears the name filter, asks the home fragment to reload the doctors, and hides the
        // search bar in both fragments.
        backImg.setOnClickListener(view -> {
            HomeFragment.fullname = "";
            homeFragment.getDoctorsListLazy();
            homeFragment.hideSearchLayout();
            hideSearchLayout();
        });

        TextView searched = rootView.findViewById(R.id.searched);
        searched.setOnClickListener(view -> {
            // Tapping the shown search text behaves like tapping the search bar.
            search.callOnClick();
        });

    }




    /**
     * Replaces the normal bar with the search bar showing the current name filter. It does nothing
     * when the filter is null.
     */
    public void showSearchLayout() {
        if (HomeFragment.fullname != null) {
            LinearLayout search_ll = rootView.findViewById(R.id.search_ll);
            LinearLayout normal_ll = rootView.findViewById(R.id.normal_ll);
            TextView searchTxt = rootView.findViewById(R.id.searched);

            normal_ll.setVisibility(View.GONE);
            search_ll.setVisibility(View.VISIBLE);
            searchTxt.setText(HomeFragment.fullname);


        }
    }

    public void hideSearchLayout() {
        LinearLayout search_ll = rootView.findViewById(R.id.search_ll);
        LinearLayout normal_ll = rootView.findViewById(R.id.normal_ll);

        search_ll.setVisibility(View.GONE);
        normal_ll.setVisibility(View.VISIBLE);
    }


    public LinearLayout getFilter_val() {
        return filter_val;
    }

    public LinearLayout getSort_val() {
        return sort_val;
    }

    public LinearLayout getFilter_remove() {
        return filter_remove;
    }

    public TextView getFilter_count() {
        return filter_count;
    }

    public TextView getSort_type() {
        return sort_type;
    }

    public ImageView getRight() {
        return right;
    }

    /**
     * Draws single doctors as category pins and clusters as a pin image with the count written on
     * it.
     */
    public class MyClusterRenderer extends DefaultClusterRenderer<MyItem> {
        private final IconGenerator mClusterIconGenerator;

        MyClusterRenderer(Context context, GoogleMap map,
                          ClusterManager<MyItem> clusterManager) {

            super(context, map, clusterManager);
            // Used only when writing the count on the cluster bitmap fails.
            mClusterIconGenerator = new IconGenerator(activity.getApplicationContext());
        }

        /**
         * Sets a pin icon scaled to pinWidth by pinHeight for one doctor. If anything throws, the
         * marker keeps its default icon.
         */
        @Override
        protected void onBeforeClusterItemRendered(MyItem item, MarkerOptions markerOptions) {
            try {


                View markerView = getLayoutInflater().inflate(R.layout.snippet_layout, null);


                /// Extract content from markerItem and bind it to the view
                String[] s = item.getSnippet().split("@#@");


                ImageView item_picture = markerView.findViewById(R.id.item_picture);
                Uri uri = Uri.parse(s[1]);
                Picasso.get().load(uri).into(item_picture);


                // getDimension returns pixels, so the scaled pin keeps the same physical size on
                // all screen densities.
                float w = getResources().getDimension(R.dimen.pinWidth);
                float h = getResources().getDimension(R.dimen.pinHeight);


                int pinRes = 0;
                // In category 1 a doctor (status 0) gets a gender pin and others get the plain
                // category pin. Categories 2 to 6 get their own pins, and any other value uses p1.
                if (HomeFragment.selectedCat == 1) {
                    pinRes = item.getPinStatus() == 0 ? item.getGender() == 0 ? R.drawable.pin1_1 : R.drawable.pin1_0 : R.drawable.pin1;
                } else {
                    pinRes = R.drawable.p1;
                    switch (HomeFragment.selectedCat) {
                        case 6:
                            pinRes = R.drawable.pin6;
                            break;
                        case 5:
                            pinRes = R.drawable.pin5;
                            break;
                        case 4:
                            pinRes = R.drawable.pin4;
                            break;
                        case 3:
                            pinRes = R.drawable.pin3;
                            break;
                        case 2:
                            pinRes = R.drawable.pin2;
                            break;
                    }
                }

                // The pin must be a bitmap resource; any other drawable type makes the cast throw,
                // and the marker keeps its default icon.
                Bitmap b = ((BitmapDrawable) getResources().getDrawable(pinRes)).getBitmap();

                Bitmap bhalfsize = Bitmap.createScaledBitmap(b, (int) w, (int) h, false);

                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bhalfsize));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onClusterItemRendered(MyItem clusterItem, Marker marker) {
            super.onClusterItemRendered(clusterItem, marker);
        }

        /**
         * Writes the cluster size onto the scaled cluster pin. If that fails, it builds the icon
         * with IconGenerator instead.
         */
        @Override
        protected void onBeforeClusterRendered(Cluster<MyItem> cluster, MarkerOptions markerOptions) {
            try {
                float w = getResources().getDimension(R.dimen.cWidth);
                float h = getResources().getDimension(R.dimen.cHeight);
                Bitmap b = ((BitmapDrawable) getResources().getDrawable(R.drawable.cluster_pin)).getBitmap();

                Bitmap bhalfsize = Bitmap.createScaledBitmap(b, (int) w, (int) h, false);
                try {
                    Canvas canvas = new Canvas();
                    Typeface font = Typeface.createFromAsset(activity.getAssets(), Configs.fontPathL);
                    Paint paint = new Paint();
                    paint.setAntiAlias(true);
                    paint.setTypeface(font);
                    paint.setTextSize(getResources().getDimension(R.dimen.myFontSize));
                    paint.setColor(activity.getResources().getColor(R.color.white));
                    // The count is drawn straight onto the scaled bitmap, which Canvas requires to
                    // be mutable.
                    canvas.setBitmap(bhalfsize);

                    Rect bounds = new Rect();
                    paint.getTextBounds(String.valueOf(cluster.getSize()), 0, String.valueOf(cluster.getSize()).length(), bounds);
                    // Places the text slightly above and left of the true centre by using 0.48
                    // instead of 0.5. For example, w = 120 and a text width of 20 give x = 48; h =
                    // 140 and a text height of 30 give y = 81.6.
                    float x = (w - bounds.width()) * 0.48f;
                    float y = (h + bounds.height()) * 0.48f;

                    canvas.drawText(String.valueOf(cluster.getSize()), x, y, paint);

                    markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bhalfsize));
                } catch (Exception e) {
                    e.printStackTrace();

                    // Fallback path: the scaled pin becomes the icon background, and left padding
                    // grows with the number of digits in the count.
                    final BitmapDrawable clusterIcon = new BitmapDrawable(getResources(), bhalfsize);
                    mClusterIconGenerator.setBackground(clusterIcon);

                    float m1 = getResources().getDimension(R.dimen.margin1);
                    float m2 = getResources().getDimension(R.dimen.margin2);
                    float m3 = getResources().getDimension(R.dimen.margin3);
                    float mt = getResources().getDimension(R.dimen.marginTop);

                    // A count of 7 uses margin1, 42 uses margin2, and 150 uses margin3; the top
                    // padding is always marginTop.
                    if (cluster.getSize() < 10)
                        mClusterIconGenerator.setContentPadding((int) m1, (int) mt, 0, 0);
                    else if (cluster.getSize() < 100)
                        mClusterIconGenerator.setContentPadding((int) m2, (int) mt, 0, 0);
                    else
                        mClusterIconGenerator.setContentPadding((int) m3, (int) mt, 0, 0);

                    mClusterIconGenerator.setTextAppearance(R.style.iconGenText);
                    markerOptions.icon(BitmapDescriptorFactory.fromBitmap(mClusterIconGenerator.makeIcon(String.valueOf(cluster.getSize()))));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
