/*
 * Drives the map tab of a guest in Tehran through Robolectric and offers the static helpers that
 * MapDoctorTest reuses. guestInTehran resets the app's static choices, and the @Before adds the
 * location permission and a GPS fix. openMainAsGuest then runs splash through to a loaded
 * MainActivity, and openMapTab taps the tab and waits for pins; each test calls these in that
 * order before acting on the GoogleMap. Private state such as googleMap, clusterManager and the
 * ParserTask inner class is reached by reflection. Pins, info windows, filters, header choices,
 * the settings sheet and pin icons are checked against the server's data.
 */
package client.drdr.ir.drdrclient.jobs;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.ClusterManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import client.drdr.ir.drdrclient.AppTestBase;
import client.drdr.ir.drdrclient.R;
import client.drdr.ir.drdrclient.models.Doctor;
import client.drdr.ir.drdrclient.models.MyItem;
import client.drdr.ir.drdrclient.models.SelectItem;
import client.drdr.ir.drdrclient.ui.activities.DoctorProfileActivity;
import client.drdr.ir.drdrclient.ui.activities.EnterActivity;
import client.drdr.ir.drdrclient.ui.activities.MainActivity;
import client.drdr.ir.drdrclient.ui.activities.SplashScreenActivity;
import client.drdr.ir.drdrclient.ui.alertDialogs.FilterDialog;
import client.drdr.ir.drdrclient.ui.fragments.mainPageFragments.HomeFragment;
import client.drdr.ir.drdrclient.ui.fragments.mainPageFragments.MapFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * J14: the Map tab of a guest who chose Tehran, reached through the bottom bar; the phone stands at
 * Vanak square with the location permission granted.
 */
@RunWith(RobolectricTestRunner.class)
public class MapTabTest extends AppTestBase {

    static final double MY_LAT = 35.7570, MY_LONG = 51.4100;

    @Before
    public void guestInTehranWithLocation() throws Exception {
        guestInTehran();
        Application app = RuntimeEnvironment.getApplication();
        // Permission is granted on the application shadow before any activity is built, so the
        // app's first check already sees it.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled before standAt, so the simulated fix comes from an enabled provider.
        Shadows.shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        standAt(MY_LAT, MY_LONG);
    }

    /** The phone's GPS reports this place. */
    static void standAt(double lat, double lng) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        here.setTime(System.currentTimeMillis());
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Shadows.shadowOf(locationManager).simulateLocation(here);
    }

    /** A guest who chose Tehran at the start, with the app's static choices as a fresh process has them. */
    static void guestInTehran() throws Exception {
        // commit writes synchronously, so the splash built next reads these flags.
        RuntimeEnvironment.getApplication().getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).edit().putBoolean("FirstRun", false)
                .putBoolean("guide1", true).putBoolean("guide2", true).putBoolean("guide3", true).commit();
        // Static fields outlive a single test in the same process, so every choice and filter the
        // app keeps statically is reset here; a filter left on by an earlier test would otherwise
        // cut down this test's pins.
        EnterActivity.selectedProvince = new SelectItem("تهران", 7, 7);
        EnterActivity.selectedCity = new SelectItem("تهران", 117, 7);
        HomeFragment.allDoctors = null;
        HomeFragment.selectedProvince = null;
        HomeFragment.selectedCity = null;
        HomeFragment.selectedProficiency = null;
        HomeFragment.fullname = null;
        HomeFragment.distance = 0;
        HomeFragment.userLat = 0;
        HomeFragment.userLong = 0;
        HomeFragment.selectedCat = 1;
        HomeFragment.turningOnly = false;
        FilterDialog.distanceFilter = false;
        FilterDialog.proficiencyFilter = false;
        FilterDialog.turningOnlyFilter = false;
    }

    /** Splash as a guest, then the main screen with its first doctor lists loaded. */
    static MainActivity openMainAsGuest() {
        // The "status" extra of 1 is the guest path these tests take through splash.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class).putExtra("status", 1);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, intent).setup().get();
        // Splash starts MainActivity only after its own loading, so the test idles up to 30
        // seconds for a started intent before next() consumes it.
        assertTrue(idleUntil(() -> Shadows.shadowOf(splash).peekNextStartedActivity() != null, 30));
        MainActivity main = next(splash, MainActivity.class);
        // A non-null allDoctors is not enough, because the Home fragment may still be loading, so
        // its load flag is awaited too.
        assertTrue(idleUntil(() -> HomeFragment.allDoctors != null && !main.getHomeFragment().isLoadingAllDoctors, 30));
        return main;
    }

    /** The user taps the map tab; the map is ready once it holds pins. */
    static GoogleMap openMapTab(MainActivity main) {
        main.getBottomBar().findViewById(R.id.tab_map).performClick();
        // The map is the fourth of the main page fragments, so index 3 must follow the order
        // MainActivity keeps them in.
        MapFragment fragment = (MapFragment) main.getMainPageFragments().get(3);
        // A map with no markers yet counts as not ready, because pins are added after the map
        // arrives.
        assertTrue(idleUntil(() -> mapOf(fragment) != null && !mapOf(fragment).getMarkers().isEmpty(), 30));
        return mapOf(fragment);
    }

    static GoogleMap mapOf(MapFragment fragment) {
        try {
            // The field is looked up on MapFragment.class, and a reflective failure becomes an
            // AssertionError so that callers need no throws clause.
            Field f = MapFragment.class.getDeclaredField("googleMap");
            f.setAccessible(true);
            return (GoogleMap) f.get(fragment);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The user zooms the map in on a point (a pinch); the clusters open as on a phone. */
    static void zoomTo(GoogleMap map, double lat, double lng, float zoom) {
        // moveCamera jumps without animation, so the new position holds when the call returns;
        // pins follow only as the clustering reacts, hence marker() polls.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), zoom));
    }

    static Marker marker(GoogleMap map, String title) {
        // The wait's result is ignored on purpose: the assertNotNull below fails instead, with the
        // title and the number of markers present in its message.
        idleUntil(() -> find(map, title) != null, 10);
        Marker marker = find(map, title);
        assertNotNull("no pin " + title + " among " + map.getMarkers().size(), marker);
        return marker;
    }

    private static Marker find(GoogleMap map, String title) {
        // The first marker whose title equals the text exactly wins; null if none does.
        for (Marker m : map.getMarkers())
            if (title.equals(m.getTitle()))
                return m;
        return null;
    }

    /** Clicks the clickable view around the text shown, as a finger on that text would. */
    static void tapText(View root, String text) {
        View view = findText(root, text);
        assertNotNull("no " + text, view);
        // Climbs from the text view to the nearest ancestor with a click listener, since a row may
        // put its listener on a container rather than on the TextView.
        while (!view.hasOnClickListeners())
            view = (View) view.getParent();
        view.performClick();
    }

    private static View findText(View view, String text) {
        // A view that is not VISIBLE, INVISIBLE included, hides its whole subtree from the search,
        // as a finger could not reach it.
        if (view.getVisibility() != View.VISIBLE) return null;
        // Text is trimmed and then compared exactly, so padding spaces don't matter but a partial
        // match is not enough; the search is depth-first and returns the first hit in child order.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    static MapFragment mapFragment(MainActivity main) {
        return (MapFragment) main.getMainPageFragments().get(3);
    }

    /**
     * getDeclaredField looks only at the runtime class of owner and not at its superclasses, so
     * the field must be declared by that exact class.
     */
    static Object field(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void pinsShowTheDoctorsAndTheInfoWindowOpensTheProfile() {
        MainActivity main = openMainAsGuest();
        GoogleMap map = openMapTab(main);
        // Zooming to 15 near the doctors lets the clusters there split, so that the doctor's own
        // marker exists.
        zoomTo(map, 35.75, 51.43, 15);
        Marker sara = marker(map, "دکتر سارا محمدی");

        map.performMarkerClick(sara);
        // The never-true condition makes idleUntil run its full second, letting the click's info
        // window and distance text settle.
        idleUntil(() -> false, 1);
        String window = viewText(sara.getInfoWindowView());
        assertTrue(window, window.contains("دکتر سارا محمدی") && window.contains("زنان و زایمان"));
        // The distance runs from the phone at 35.7570,51.4100 to the doctor at 35.7575,51.4098:
        // 0.0005° of latitude is about 56 m and 0.0002° of longitude at that latitude about 18 m,
        // so about 58 m in all, shown as 0.06 km.
        assertTrue(screenText(main).contains("فاصله تا موقعیت من  0.06 کیلومتر"));

        map.performInfoWindowClick(sara);
        // Tapping the info window starts the profile, which next() builds from the intent
        // MainActivity started.
        DoctorProfileActivity profile = next(main, DoctorProfileActivity.class);
        assertTrue(screenText(profile).contains("سارا محمدی"));
    }

    @Test
    public void settingsSheetSwitchesTheMapAndRouteModeDrawsTheParsedRoute() throws Exception {
        MainActivity main = openMainAsGuest();
        GoogleMap map = openMapTab(main);
        // The settings sheet opens from the sort button, and its dash buttons each switch one map
        // option.
        View root = mapFragment(main).getRootView();
        root.findViewById(R.id.sort).performClick();
        assertTrue(idleUntil(() -> root.findViewById(R.id.fab_sheet).getVisibility() == View.VISIBLE, 5));

        root.findViewById(R.id.dash1).performClick();
        root.findViewById(R.id.dash3).performClick();
        // After dash1 and dash3 the map must be hybrid with traffic on.
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
        assertTrue(map.isTrafficEnabled());
        // dash4 is a toggle: the first tap hides the toolbar and the bottom bar, and the second
        // brings the bottom bar back.
        root.findViewById(R.id.dash4).performClick();
        assertEquals(View.GONE, root.findViewById(R.id.toolbar).getVisibility());
        assertEquals(View.GONE, main.getBottomBar().getVisibility());
        root.findViewById(R.id.dash4).performClick();
        assertEquals(View.VISIBLE, main.getBottomBar().getVisibility());

        // Route mode: Google's directions service, whose address the code fixes, cannot be reached
        // here, so the request fails as the code handles it and no route is drawn.
        root.findViewById(R.id.dash2).performClick();
        zoomTo(map, 35.75, 51.43, 15);
        map.performMarkerClick(marker(map, "دکتر سارا محمدی"));
        // Idles three seconds so the failed request has been handled before the test checks that
        // no polyline exists.
        idleUntil(() -> false, 3);
        assertTrue(map.getPolylines().isEmpty());

        // The reply that service gives goes through the same ParserTask and is drawn.
        String reply = "{\"routes\":[{\"legs\":[{\"steps\":[{\"polyline\":{\"points\":\"gxfyEo_xxHg@S{@z@\"}}]}]}]}";
        // ParserTask is a non-static inner class, so its constructor takes the enclosing
        // MapFragment as its first parameter; passing the live fragment makes the task draw on
        // that fragment's map.
        Class<?> parserTask = Class.forName(MapFragment.class.getName() + "$ParserTask");
        Constructor<?> make = parserTask.getDeclaredConstructor(MapFragment.class);
        make.setAccessible(true);
        ((AsyncTask<String, ?, ?>) make.newInstance(mapFragment(main))).execute(reply);
        // The task's result is drawn while idleUntil loops the main thread, up to 10 seconds.
        assertTrue(idleUntil(() -> !map.getPolylines().isEmpty(), 10));
        List<LatLng> route = map.getPolylines().get(0).getPoints();
        // The parsed route is expected to hold three points, the first at the phone's latitude and
        // the last at the doctor's coordinates.
        assertEquals(3, route.size());
        assertEquals(MY_LAT, route.get(0).latitude, 1e-9);
        assertEquals(35.7575, route.get(2).latitude, 1e-9);
        assertEquals(51.4098, route.get(2).longitude, 1e-9);
    }

    @Test
    public void distanceFilterKeepsTheDoctorsInsideTheCircleAroundMyLocation() {
        // a guest of Isfahan whose phone stands 1.4 km from Dr Kazemi and 0.6 km from Dr Rahimi
        EnterActivity.selectedProvince = new SelectItem("اصفهان", 4, 4);
        EnterActivity.selectedCity = new SelectItem("اصفهان", 60, 4);
        // The fix is replaced before splash runs, so the Isfahan lists and the filter circle use
        // it.
        standAt(32.6396, 51.6799);
        MainActivity main = openMainAsGuest();
        GoogleMap map = openMapTab(main);
        zoomTo(map, 32.64, 51.67, 15);
        // The nearer doctor is pinned before any filter is applied, so her later absence comes
        // from the filter.
        assertNotNull(marker(map, "دکتر زهرا رحیمی"));

        // the switch alone: the 500 m that the slider shows
        Dialog filter = openFilter(main);
        filter.findViewById(R.id.switch_dis).performClick();
        // Turning on the switch alone leaves the slider at its 500 m start, which the label shows.
        assertEquals("500 متری", ((TextView) filter.findViewById(R.id.distance_value)).getText().toString());
        filter.findViewById(R.id.go_card).performClick();
        // reloadedCircle waits for the reload that applying started; the circle's radius is in
        // metres, checked to within 1.
        assertEquals(500, reloadedCircle(main, map).getRadius(), 1);
        assertFalse(ListHomeTest.names(main).contains("زهرا رحیمی"));
        // The doctor 0.6 km away lies outside 500 m and must leave both the Home list and the map.
        assertTrue(idleUntil(() -> find(map, "دکتر زهرا رحیمی") == null, 10));

        // a finger on the bar at 1.5 km of its 10 km
        filter = openFilter(main);
        View bar = filter.findViewById(R.id.seekbar);
        // Waits for layout so that the bar has a width; with a width of 0 the touch point would
        // collapse onto the track's start.
        idleUntil(() -> bar.getWidth() > 0, 3);
        // r is half the bar's height, taken as the inset at each end of the track, and x sits 15%
        // along the rest; for a 300 by 40 bar, r = 20 and x = 20 + 260 × 0.15 = 59, which on the
        // 10 km scale is 1.5 km.
        float r = bar.getHeight() / 2f, x = r + (bar.getWidth() - 2 * r) * 0.15f;
        // A lone ACTION_DOWN at x sets the bar's value there; no move or up event follows.
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, r, 0));
        filter.findViewById(R.id.go_card).performClick();
        Circle circle = reloadedCircle(main, map);
        assertEquals(1500, circle.getRadius(), 1);
        // The circle is centred on the phone's fix, not on the city.
        assertEquals(32.6396, circle.getCenter().latitude, 1e-9);
        assertEquals(51.6799, circle.getCenter().longitude, 1e-9);
        // At 1.5 km the doctor 1.4 km away falls inside again.
        assertTrue(ListHomeTest.names(main).contains("مهدی کاظمی"));
        assertNotNull(marker(map, "دکتر مهدی کاظمی"));
    }

    static Dialog openFilter(MainActivity main) {
        mapFragment(main).getRootView().findViewById(R.id.filters_layout).performClick();
        // Relies on the filter dialog being the latest dialog shown.
        return ShadowDialog.getLatestDialog();
    }

    /** The circle drawn once the reload that applying the filter started has its answer. */
    static Circle reloadedCircle(MainActivity main, GoogleMap map) {
        // The circle alone is not enough, because the previous circle may still be drawn; the load
        // flag must also be down.
        assertTrue(idleUntil(() -> !map.getCircles().isEmpty() && !main.getHomeFragment().isLoadingAllDoctors, 30));
        return map.getCircles().get(0);
    }

    @Test
    public void headerPlaceAndSpecialtyReloadThePins() {
        MainActivity main = openMainAsGuest();
        GoogleMap map = openMapTab(main);
        View root = mapFragment(main).getRootView();
        // The centre of the header opens the place dialog.
        root.findViewById(R.id.center_layout).performClick();
        Dialog places = ShadowDialog.getLatestDialog();
        idleUntil(() -> false, 1);
        // The same label is tapped twice with an idle before each tap, so the dialog has redrawn
        // its list before each search.
        tapText(places.getWindow().getDecorView(), "اصفهان");
        idleUntil(() -> false, 1);
        tapText(places.getWindow().getDecorView(), "اصفهان");
        // Polls until the header shows the new city, loading has ended and a doctor of that city
        // is pinned.
        assertTrue(idleUntil(() -> ((TextView) root.findViewById(R.id.city)).getText().toString().equals("اصفهان")
                && !main.getHomeFragment().isLoadingAllDoctors && find(map, "دکتر مهدی کاظمی") != null, 30));

        root.findViewById(R.id.search).performClick();
        EditText name = main.getSearchFragment().getSearch_text();
        name.setText("کاظمی");
        // onEditorAction with IME_ACTION_SEARCH plays the keyboard's search key on the search
        // field.
        name.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(idleUntil(() -> map.getMarkers().size() == 1 && find(map, "دکتر مهدی کاظمی") != null, 30));
        assertEquals("کاظمی", ((TextView) root.findViewById(R.id.searched)).getText().toString());
        root.findViewById(R.id.back).performClick();
        // back leaves the search, and the reload must bring the map back to more than one pin.
        assertTrue(idleUntil(() -> !main.getHomeFragment().isLoadingAllDoctors && map.getMarkers().size() > 1, 30));

        // The right side of the header opens the specialty dialog; picking a specialty must leave
        // only that specialty's doctor.
        root.findViewById(R.id.right_layout).performClick();
        Dialog specialties = ShadowDialog.getLatestDialog();
        idleUntil(() -> false, 1);
        tapText(specialties.getWindow().getDecorView(), "کودکان");
        assertTrue(idleUntil(() -> map.getMarkers().size() == 1 && find(map, "دکتر لیلا موسوی") != null, 30));
    }

    @Test
    public void onlyCoordinatesInsideTheCountryBecomePins() {
        MainActivity main = openMainAsGuest();
        openMapTab(main);
        // Indices 0 to 2 lie just inside 24–41 latitude and 43–64 longitude and must become pins;
        // the rest sit on those edges or beyond them, have latitude and longitude swapped, or are
        // 0,0, and must not.
        double[][] places = {{35.7575, 51.4098}, {24.01, 43.01}, {40.99, 63.99}, {51.4098, 35.7575}, {24, 51.4},
                {41, 51.4}, {35.7, 43}, {35.7, 64}, {0, 0}};
        ArrayList<Doctor> doctors = new ArrayList<>();
        for (int i = 0; i < places.length; i++) {
            Doctor d = new Doctor();
            d.setFirst_name("پزشک");
            d.setLast_name(String.valueOf(i));
            // With is_doctor 0 no title prefix is added, so the titles are the first name, a space
            // and the index.
            d.setIs_doctor(0);
            d.setLat(places[i][0]);
            d.setLong(places[i][1]);
            doctors.add(d);
        }
        HomeFragment.allDoctors = doctors;
        // refreshDataFromHomeFragment rebuilds the pins from the static list just replaced.
        mapFragment(main).refreshDataFromHomeFragment();

        Set<String> pins = new TreeSet<>();
        // Items are read from the cluster manager's algorithm rather than from map markers, so
        // every item added counts whatever the zoom or clustering.
        for (Object item : ((ClusterManager<?>) field(mapFragment(main), "clusterManager")).getAlgorithm().getItems())
            pins.add(((MyItem) item).getTitle());
        // TreeSets compare the titles regardless of their order.
        assertEquals(new TreeSet<>(Arrays.asList("پزشک 0", "پزشک 1", "پزشک 2")), pins);
    }

    @Test
    public void aDoctorsTitleSnippetAndPin() {
        MainActivity main = openMainAsGuest();
        GoogleMap map = openMapTab(main);
        zoomTo(map, 35.75, 51.43, 15);
        Marker sara = marker(map, "دکتر سارا محمدی"), karimi = marker(map, "دکتر رضا کریمی"),
                nouri = marker(map, "دکتر حسین نوری"), mehr = marker(map, "کلینیک تخصصی مهر");
        // "دکتر " before a doctor's name only; the snippet: proficiency, or the doctor's own description when there is one; picture; gender; is_doctor
        assertEquals("زنان و زایمان@#@http://clinic.example/images/site/1.jpg@#@1@#@1", sara.getSnippet());
        assertTrue(nouri.getSnippet(), nouri.getSnippet().startsWith("متخصص کودکان و نوزادان@#@"));
        assertTrue(mehr.getSnippet(), mehr.getSnippet().endsWith("@#@0@#@0"));

        // Each kind of item must carry exactly its own pin image.
        assertPin(main, R.drawable.pin1_0, sara);
        assertPin(main, R.drawable.pin1_1, karimi);
        assertPin(main, R.drawable.pin1, mehr);
    }

    private static void assertPin(MainActivity main, int pin, Marker marker) {
        Resources res = main.getResources();
        // The expected image is the drawable scaled to pinWidth by pinHeight without filtering,
        // with sizes truncated to int, and is compared pixel for pixel with sameAs.
        Bitmap expected = Bitmap.createScaledBitmap(
                ((BitmapDrawable) res.getDrawable(pin)).getBitmap(),
                (int) res.getDimension(R.dimen.pinWidth), (int) res.getDimension(R.dimen.pinHeight), false);
        assertTrue(marker.getTitle(), expected.sameAs(marker.getIcon().getBitmap()));
        // The other two pins, scaled to the same size, must not match, so the check fails if two
        // pin drawables look alike.
        for (int other : new int[]{R.drawable.pin1, R.drawable.pin1_0, R.drawable.pin1_1})
            if (other != pin)
                assertFalse(Bitmap.createScaledBitmap(((BitmapDrawable) res.getDrawable(other)).getBitmap(),
                        expected.getWidth(), expected.getHeight(), false).sameAs(marker.getIcon().getBitmap()));
    }
}
