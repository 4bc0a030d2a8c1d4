/*
 * Checks the full-screen map of one doctor, reached from a profile opened for a guest whose phone
 * has not granted location. The doctor is found in the static HomeFragment.allDoctors that
 * openMainAsGuest fills and is passed to DoctorProfileActivity as the "Doctor" extra. The map
 * screen that the profile then starts is built in turn. Its private googleMap is read by
 * reflection through MapTabTest.field, and its marker, camera, info window, directions intent and
 * share intent are checked in that order.
 */
package client.drdr.ir.drdrclient.jobs;

import android.content.Intent;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import client.drdr.ir.drdrclient.AppTestBase;
import client.drdr.ir.drdrclient.R;
import client.drdr.ir.drdrclient.models.Doctor;
import client.drdr.ir.drdrclient.ui.activities.DoctorProfileActivity;
import client.drdr.ir.drdrclient.ui.activities.MainActivity;
import client.drdr.ir.drdrclient.ui.activities.ShowDoctorOnMapActivity;
import client.drdr.ir.drdrclient.ui.fragments.mainPageFragments.HomeFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * J16: one doctor on the full map, opened from the map area of the profile, on a phone that has
 * not given the app its location (F16).
 */
@RunWith(RobolectricTestRunner.class)
public class MapDoctorTest extends AppTestBase {

    @Before
    public void guestInTehran() throws Exception {
        // Only the Tehran guest state is set here, unlike MapTabTest's own setup, so no permission
        // is granted and no GPS fix exists.
        MapTabTest.guestInTehran();
    }

    @Test
    public void theDoctorOnTheFullMapWithDirectionsAndShare() {
        MainActivity main = MapTabTest.openMainAsGuest();
        Doctor sara = null;
        // The loop keeps the last doctor with that last name.
        for (Doctor d : HomeFragment.allDoctors)
            if ("محمدی".equals(d.getLast_name())) sara = d;
        Intent open = new Intent(main, DoctorProfileActivity.class).putExtra("Doctor", sara);
        DoctorProfileActivity profile = Robolectric.buildActivity(DoctorProfileActivity.class, open).setup().get();

        profile.findViewById(R.id.llll).performClick();
        ShowDoctorOnMapActivity full = next(profile, ShowDoctorOnMapActivity.class);
        // Both the map field and a first marker are polled, since the map is set after the screen
        // starts and its marker is added after the map.
        assertTrue(idleUntil(() -> map(full) != null && !map(full).getMarkers().isEmpty(), 10));
        GoogleMap map = map(full);
        Marker marker = map.getMarkers().get(0);
        assertEquals("دکتر سارا محمدی", marker.getTitle());
        // With no phone location, the camera is expected on the doctor's own coordinates at zoom
        // 17.
        assertEquals(35.7575, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(17, map.getCameraPosition().zoom, 0.01);
        // No marker click happens in this test, so the screen itself must open the info window.
        assertTrue(idleUntil(marker::isInfoWindowShown, 5));
        String window = viewText(marker.getInfoWindowView());
        assertTrue(window, window.contains("دکتر سارا محمدی") && window.contains("زنان و زایمان"));

        full.findViewById(R.id.way_card).performClick();
        Intent directions = Shadows.shadowOf(full).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        assertTrue(directions.getDataString(), directions.getDataString().startsWith("geo:35.7575,51.4098?q="));
        // The raw data string keeps the label percent-encoded, so it is decoded before the suffix
        // is compared; the prefix check can use the raw string because the coordinates need no
        // encoding.
        assertTrue(android.net.Uri.decode(directions.getDataString()).endsWith("?q=35.7575,51.4098(مطب دکترسارا محمدی)"));

        full.findViewById(R.id.share).performClick();
        Intent chooser = Shadows.shadowOf(full).getNextStartedActivity();
        // The share goes out wrapped in a chooser, and the ACTION_SEND intent sits in its
        // EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("سارا محمدی"));
    }

    /**
     * Returns null until the screen has set its map, which is why callers poll it.
     */
    private static GoogleMap map(ShowDoctorOnMapActivity activity) {
        return (GoogleMap) MapTabTest.field(activity, "googleMap");
    }
}
