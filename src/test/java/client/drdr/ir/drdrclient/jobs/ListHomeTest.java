/*
 * Robolectric tests that drive the Home tab as a guest would, against the fake server the base
 * class holds. Every test depends on app statics that outlive an activity, so reset must run
 * first. openHome then plays the splash with EnterActivity's picks and waits for the first page
 * request. It returns a visible MainActivity. Helpers tap, find, click and dialog act on views and
 * dialogs. names waits out a reload and reads the listed doctors. The last test calls
 * HomeFragment's private generateUrl by reflection to check the query each filter and sort adds.
 */
package client.drdr.ir.drdrclient.jobs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.getkeepsafe.taptargetview.TapTargetView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import client.drdr.ir.drdrclient.AppTestBase;
import client.drdr.ir.drdrclient.R;
import client.drdr.ir.drdrclient.controllers.AppController;
import client.drdr.ir.drdrclient.controllers.AppPreferencesHelper;
import client.drdr.ir.drdrclient.models.SelectItem;
import client.drdr.ir.drdrclient.ui.activities.EnterActivity;
import client.drdr.ir.drdrclient.ui.activities.MainActivity;
import client.drdr.ir.drdrclient.ui.activities.SplashScreenActivity;
import client.drdr.ir.drdrclient.ui.alertDialogs.FilterDialog;
import client.drdr.ir.drdrclient.ui.alertDialogs.ForceUpdateDialog;
import client.drdr.ir.drdrclient.ui.alertDialogs.OptionalUpdateDialog;
import client.drdr.ir.drdrclient.ui.fragments.mainPageFragments.HomeFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The Home tab of a guest with a city chosen: the doctor list (J7), categories (J8), place (J9),
 * quick specialty (J10), filters (J11), sort (J12), the update check (J37) and the guides (J39).
 */
@RunWith(RobolectricTestRunner.class)
public class ListHomeTest extends AppTestBase {

    /**
     * A doctor name the Tehran list must contain; j7 and j37 look for it on screen to prove the
     * first page was drawn.
     */
    static final String TEHRAN_ONLY_TYPE1 = "دکتر سارا محمدی";

    /**
     * Runs before every test, so each one starts with guides marked seen and no filter, sort or
     * place left by an earlier test.
     */
    @Before
    public void resetState() throws Exception {
        reset(true);
    }

    /**
     * Puts the server's version back after the j37 tests raise it; otherwise a later test would
     * open Home under an update dialog.
     */
    @After
    public void restoreVersion() {
        server.setAppVersion("1", "0");
    }

    /** The app's statics a test depends on, as a fresh process has them; guides already seen unless asked. */
    static void reset(boolean guidesSeen) throws Exception {
        // A tall screen lets the lists lay out more rows without scrolling, which j7 relies on
        // when it reads rows 0 and 1 straight from the layout manager.
        RuntimeEnvironment.setQualifiers("w360dp-h1400dp");
        // Wipes every stored preference, then writes FirstRun as false before the guide flags are
        // added to the same editor.
        android.content.SharedPreferences.Editor prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).edit().clear().putBoolean("FirstRun", false);
        // Guide flags guide1 to guide8 all take guidesSeen; true keeps TapTargetView guides off
        // the screen, and only j39 passes false.
        for (int i = 1; i <= 8; i++) prefs.putBoolean("guide" + i, guidesSeen);
        prefs.commit();
        // These values are the default query: selectedCat 1 yields type_of_activity=1 and sort 0
        // adds no sort parameter, as generateUrlForFiltersAndEachSort expects.
        HomeFragment.fullname = null;
        HomeFragment.sort = 0;
        HomeFragment.selectedProvince = HomeFragment.selectedCity = null;
        HomeFragment.selectedProficiency = HomeFragment.selectedEducation = null;
        HomeFragment.selectedGender = HomeFragment.selectedLocation = HomeFragment.selectedWorkshift = -1;
        HomeFragment.distance = HomeFragment.userLat = HomeFragment.userLong = 0;
        HomeFragment.turningOnly = false;
        HomeFragment.selectedCat = HomeFragment.lastSelectedCat = 1;
        HomeFragment.canLoadAgain = HomeFragment.canOpenFilters = true;
        // doctorsLazy starts null so openHome and names can tell a fresh load from a list left by
        // an earlier test.
        HomeFragment.doctorsLazy = HomeFragment.allDoctors = null;
        // FilterDialog keeps its row and switch states in statics too, so they are reset along
        // with HomeFragment's query.
        FilterDialog.row1Status = FilterDialog.row2Status = FilterDialog.row3Status = 1;
        FilterDialog.distanceFilter = FilterDialog.turningOnlyFilter = FilterDialog.genderFilter = false;
        FilterDialog.locationFilter = FilterDialog.proficiencyFilter = FilterDialog.educationFilter = false;
    }

    /** Splash as a guest who chose this place (EnterActivity's picks), then MainActivity on its Home tab with the first page shown. */
    static MainActivity openHome(String province, int provinceId, String city, int cityId) {
        Context ctx = RuntimeEnvironment.getApplication();
        while (Shadows.shadowOf((android.app.Application) ctx).getNextStartedActivity() != null) ;
        // The splash reads these statics as the guest's place; the third SelectItem argument is
        // the province id for both picks.
        EnterActivity.selectedProvince = new SelectItem(province, provinceId, provinceId);
        EnterActivity.selectedCity = new SelectItem(city, cityId, provinceId);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class,
                new Intent(ctx, SplashScreenActivity.class).putExtra("status", 1)).setup().get();
        // Waits up to 30 seconds for the splash to start its next activity, whose intent then
        // builds MainActivity.
        assertTrue(idleUntil(() -> Shadows.shadowOf(splash).peekNextStartedActivity() != null, 30));
        // A server that answers at once: the first page is there before the main screen's first frame.
        CountDownLatch firstPage = new CountDownLatch(1);
        // Registered before MainActivity is created, so the first page cannot finish unseen. It
        // matches the paged request by "&limit=", which generateUrl adds only for an offset of 0
        // or more: invoke(home, 0) has it, invoke(home, -1) doesn't.
        AppController.getInstance(ctx).getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_NETWORK_DISPATCH_FINISHED && request.getUrl().contains("&limit="))
                firstPage.countDown();
        });
        // Takes the lifecycle through resume but not yet visible, so the first page is awaited
        // before any frame is drawn.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class,
                Shadows.shadowOf(splash).getNextStartedActivity()).create().start().postCreate(null).resume();
        try {
            // An interrupt becomes an AssertionError, so the test fails instead of carrying on
            // without a first page.
            assertTrue(firstPage.await(20, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        MainActivity main = screen.visible().topActivityResumed(true).get();
        // Also waits for the province, proficiency and education lists used by the header and
        // filter dialogs; the always-false wait after it runs a further second so late posts can
        // finish.
        assertTrue(idleUntil(() -> HomeFragment.doctorsLazy != null && HomeFragment.province.size() > 0
                && HomeFragment.proficiency.size() > 0 && HomeFragment.education.size() > 0, 20));
        idleUntil(() -> false, 1);
        return main;
    }

    static MainActivity openTehran() {
        return openHome("تهران", 7, "تهران", 117);
    }

    static View home(MainActivity main) {
        return main.getHomeFragment().getView();
    }

    /** Taps the view showing this text, as a finger would: the nearest clickable view around it. */
    static void tap(View root, String text) {
        View v = find(root, text);
        assertNotNull("no view shows " + text, v);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        idleUntil(() -> false, 1);
    }

    static View find(View view, String text) {
        // Hidden or gone subtrees are skipped. The search is depth first, so the first visible
        // match in child order wins.
        if (view.getVisibility() != View.VISIBLE) return null;
        // Compares after trim, so padding spaces in a label don't stop a match.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
        idleUntil(() -> false, 1);
    }

    static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Fails unless the newest dialog is still on screen, so a dialog closed by the last tap is
        // never acted on.
        assertTrue(d != null && d.isShowing());
        return d;
    }

    static String dialogText() {
        return viewText(dialog().getWindow().getDecorView());
    }

    /** Waits for the reload a choice starts and gives the names listed, in order. */
    static String names(MainActivity main) {
        // The wait's result is ignored; on a timeout the names read are whatever the list holds
        // then.
        idleUntil(() -> HomeFragment.doctorsLazy != null && !main.getHomeFragment().isLoading, 20);
        StringBuilder out = new StringBuilder();
        if (HomeFragment.doctorsLazy != null)
            for (client.drdr.ir.drdrclient.models.Doctor d : HomeFragment.doctorsLazy)
                if (d != null) out.append(d.getFirst_name()).append(' ').append(d.getLast_name()).append('|');
        return out.toString();
    }

    // ----- ** *** Jobs *** ** -----

    @Test
    public void j7_homeListsTheCitysDoctorsWithTheirBadges() {
        MainActivity main = openTehran();
        String screen = screenText(main);
        assertTrue(screen, screen.contains(TEHRAN_ONLY_TYPE1));
        assertTrue(screen.contains("متخصص زنان و زایمان"));
        assertTrue(screen.contains("تهران، تهران، خیابان ولیعصر"));
        assertTrue(screen.contains("اولین نوبت :"));
        assertTrue(screen.contains("1 k"));
        RecyclerView list = home(main).findViewById(R.id.home_recycler_view);
        // Rows 0 and 1 are already laid out on the tall screen, so their views can be read without
        // scrolling.
        View sara = list.getLayoutManager().findViewByPosition(0), reza = list.getLayoutManager().findViewByPosition(1);
        // The payment badge is hidden on the first doctor's row and shown on the second's.
        assertEquals(View.GONE, sara.findViewById(R.id.payment_layout).getVisibility());
        assertEquals(View.VISIBLE, reza.findViewById(R.id.payment_layout).getVisibility());
        assertEquals(View.VISIBLE, sara.findViewById(R.id.approve_icon).getVisibility());
        String firstFree = ((TextView) sara.findViewById(R.id.first_empty_turn_value_text)).getText().toString();
        // Only checks that the first free turn holds a digit rather than a fixed value.
        assertTrue(firstFree, firstFree.matches(".*\\d.*"));
        // The expected order is the server's default order for Tehran's first category.
        assertEquals(names(main), "سارا محمدی|رضا کریمی|حسین نوری|مینا احمدی|کلینیک تخصصی مهر|امیر حسینی|لیلا موسوی|");
    }

    @Test
    public void j7_pullToRefreshAndLoadMoreAtTheEnd() {
        // Province 99 / city 990: a place only this test fills, with copies of doctor 1 (and the country-wide doctor 12).
        for (int i = 0; i < 10; i++) server.copyDoctor(1, 99, 990);
        MainActivity main = openHome("آزمون", 99, "آزمون", 990);
        assertEquals(11, HomeFragment.doctorsLazy.size());
        // Ten more copies make 21 on the server: a full page of 15 and a second page of 6.
        for (int i = 0; i < 10; i++) server.copyDoctor(1, 99, 990);
        // the second page is held on its way until the loading row has been seen
        CountDownLatch secondPage = new CountDownLatch(1);
        // Blocks Volley's dispatch of the offset=15 request until the latch opens, so the null
        // loading row stays in the list long enough to be checked.
        AppController.getInstance(main).getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_NETWORK_DISPATCH_STARTED && request.getUrl().contains("&offset=15"))
                try {
                    secondPage.await(20, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
        });
        View refresh = home(main).findViewById(R.id.refresh_layout);
        long now = SystemClock.uptimeMillis();
        // A drag from y 10 down to y 900 triggers pull-to-refresh, which reloads the first page
        // and now finds 15 of the 21 doctors.
        refresh.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        refresh.onTouchEvent(MotionEvent.obtain(now, now + 300, MotionEvent.ACTION_UP, 100, 900, 0));
        assertTrue(idleUntil(() -> HomeFragment.doctorsLazy.size() >= 15, 20));
        RecyclerView list = home(main).findViewById(R.id.home_recycler_view);
        // Showing the last row, index 14, starts loading more, which first appends a null entry as
        // the loading row.
        list.scrollToPosition(14);
        assertTrue(idleUntil(() -> HomeFragment.doctorsLazy.contains(null), 20));
        list.scrollToPosition(15);
        try {
            assertTrue(idleUntil(() -> list.findViewHolderForAdapterPosition(15) != null, 5));
            assertTrue(list.findViewHolderForAdapterPosition(15).itemView.findViewById(R.id.progressBar1) != null);
        } finally {
            // Released in finally, so a failed check does not leave the dispatch thread blocked
            // for its 20 seconds.
            secondPage.countDown();
        }
        // 15 + 6 = 21, with the loading row gone.
        assertTrue(idleUntil(() -> HomeFragment.doctorsLazy.size() == 21 && !HomeFragment.doctorsLazy.contains(null), 20));
        // Scrolling to the end of a short last page and waiting two seconds must not request or
        // append a third page.
        list.scrollToPosition(20);
        idleUntil(() -> false, 2);
        assertEquals(21, HomeFragment.doctorsLazy.size());
        // Row 20 is one of the copies of doctor 1, so it shows that doctor's name.
        assertTrue(viewText(list.getLayoutManager().findViewByPosition(20)).contains("سارا محمدی"));
    }

    @Test
    public void j7_listReloadedTwiceFromTheMapTabLoadsItsNextPageOnce() {
        // Province 98 / city 980, this test's own: twenty copies of doctor 1 and the country-wide doctor 12
        for (int i = 0; i < 20; i++) server.copyDoctor(1, 98, 980);
        // Twenty copies plus the country-wide doctor give 21, so a second page exists.
        MainActivity main = openHome("آزمون", 98, "آزمون", 980);
        // The map tab's header writes the same HomeFragment statics, so each choice there reloads
        // the shared list.
        main.getBottomBar().findViewById(R.id.tab_map).performClick();
        View map = main.getMapFragment().getRootView();
        click(map, R.id.right_layout);
        tap(dialog().getWindow().getDecorView(), "کودکان");
        // The children's specialty leaves one doctor; choosing all again restores the first page
        // of 15.
        assertEquals("لیلا موسوی|", names(main));
        click(map, R.id.right_layout);
        tap(dialog().getWindow().getDecorView(), "همـه");
        assertEquals(15, names(main).split("\\|").length);

        // Back on Home, reaching row 14 must fetch the remaining 6 just once: 21 entries, no
        // loading row, not loading.
        main.getBottomBar().findViewById(R.id.tab_home).performClick();
        ((RecyclerView) home(main).findViewById(R.id.home_recycler_view)).scrollToPosition(14);
        assertTrue(idleUntil(() -> HomeFragment.doctorsLazy.size() == 21 && !HomeFragment.doctorsLazy.contains(null)
                && !main.getHomeFragment().isLoading, 20));
    }

    @Test
    public void j8_categoryStripPicksTheKindOfCentre() {
        MainActivity main = openTehran();
        RecyclerView strip = home(main).findViewById(R.id.category_recycler_view);
        String titles = viewText(strip);
        assertTrue(titles, titles.contains("پزشکان") && titles.contains("آزمایشگاه ها"));
        // Tapping the third title sets selectedCat to 3 and reloads the list with that kind of
        // centre.
        tap(strip, "آزمایشگاه ها");
        assertEquals(3, HomeFragment.selectedCat);
        assertEquals("آزمایشگاه پاستور|", names(main));
        assertTrue(screenText(main).contains("آزمایشگاه پاستور"));
        tap(strip, "درمانگاه ها");
        assertEquals("درمانگاه شبانه روزی امید|", names(main));
    }

    @Test
    public void j8_theHighlightedCellReusedForAnotherCategoryPicksIt() {
        MainActivity main = openTehran();
        RecyclerView strip = home(main).findViewById(R.id.category_recycler_view);
        // the doctors' highlighted cell, bound again to the laboratories as scrolling does, is tapped
        RecyclerView.ViewHolder cell = strip.findViewHolderForAdapterPosition(0);
        strip.getAdapter().bindViewHolder(cell, 2);
        cell.itemView.performClick();
        assertEquals(3, HomeFragment.selectedCat);
        assertEquals("آزمایشگاه پاستور|", names(main));
    }

    @Test
    public void j9_aCityRowReusedForACityWithoutDoctorsShowsNoCount() {
        MainActivity main = openTehran();
        click(home(main), R.id.city);
        // The header first offers provinces; tapping one replaces the list with its cities.
        tap(dialog().getWindow().getDecorView(), "تهران");
        RecyclerView rows = dialog().findViewById(R.id.search_recycler_view);
        // Row 1 shows a doctor count; rebinding it to position 2, a city with no doctors, must
        // leave the count empty rather than keep the old number.
        RecyclerView.ViewHolder row = rows.findViewHolderForAdapterPosition(1);
        TextView count = row.itemView.findViewById(R.id.count_text);
        assertFalse(count.getText().toString().isEmpty());
        rows.getAdapter().bindViewHolder(row, 2);
        assertEquals("ری", ((TextView) row.itemView.findViewById(R.id.title_text)).getText().toString());
        assertEquals("", count.getText().toString());
    }

    @Test
    public void j9_provinceAndCityFromTheHeader() {
        MainActivity main = openTehran();
        click(home(main), R.id.city);
        assertTrue(dialogText().contains("انتخاب استان"));
        // The first tap picks the province; the second, at 304, picks its city of the same name
        // from the new list.
        tap(dialog().getWindow().getDecorView(), "اصفهان");
        String cities = dialogText();
        // The city list is for the new province only, so the Tehran city seen above must be
        // absent.
        assertTrue(cities, cities.contains("انتخاب شهر") && cities.contains("کاشان") && !cities.contains("ری"));
        tap(dialog().getWindow().getDecorView(), "اصفهان");
        assertEquals("مهدی کاظمی|زهرا رحیمی|بهرام شریفی|لیلا موسوی|", names(main));
        assertEquals("اصفهان", ((TextView) home(main).findViewById(R.id.city_text)).getText().toString());
        assertTrue(screenText(main).contains("مهدی کاظمی"));
    }

    @Test
    public void j10_quickSpecialtyFilter() {
        MainActivity main = openTehran();
        // right_layout opens the specialty list; one tap filters and reloads Home.
        click(home(main), R.id.right_layout);
        assertTrue(dialogText().contains("انتخاب تخصص"));
        tap(dialog().getWindow().getDecorView(), "قلب و عروق");
        assertEquals("رضا کریمی|", names(main));
        String screen = screenText(main);
        assertTrue(screen, screen.contains("تخصص : قلب و عروق") && screen.contains("رضا کریمی"));
    }

    @Test
    public void j11_filterDialogThenRemoveFilters() {
        Context ctx = RuntimeEnvironment.getApplication();
        // Permission, an enabled GPS and a last known fix let the distance switch read a position,
        // checked as userLat after the switch is tapped.
        Shadows.shadowOf((android.app.Application) ctx).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        android.location.LocationManager lm = (android.location.LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        Shadows.shadowOf(lm).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        android.location.Location here = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        here.setLatitude(35.7580);
        here.setLongitude(51.4100);
        Shadows.shadowOf(lm).setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, here);
        MainActivity main = openTehran();

        click(home(main), R.id.filters_layout);
        View filter = dialog().getWindow().getDecorView();
        // Education opens its own dialog on top; the later taps go back to the filter view held in
        // filter.
        tap(filter, "تحصیلات");
        tap(dialog().getWindow().getDecorView(), "متخصص");
        tap(filter, "خانم");
        tap(filter, "مطب");
        filter.findViewById(R.id.switch_have_turn).performClick();
        filter.findViewById(R.id.switch_dis).performClick();
        assertEquals(35.7580, HomeFragment.userLat, 1e-6);
        View seek = filter.findViewById(R.id.seekbar);
        // A fixed 1000-pixel width gives the seek bar a known scale: x = 20 + 960 × 0.3 = 308, 30%
        // along a 960-pixel span starting 20 pixels in, which must give distance 3.0.
        seek.layout(0, 0, 1000, 40);
        long now = SystemClock.uptimeMillis();
        seek.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20 + 960 * 0.3f, 20, 0));
        assertEquals(3.0, HomeFragment.distance, 0.01);
        tap(filter, "اعمال فیلتر");
        // women, specialists, in an office, with a free turn, within 3 km of Vanak: only Dr Mohammadi
        assertEquals("سارا محمدی|", names(main));
        // Five filters are on: education, gender, location, free turns and distance.
        assertEquals("5", ((TextView) home(main).findViewById(R.id.filter_count)).getText().toString());

        // Removing the filters reloads the full first page of seven and hides the filter summary.
        click(home(main), R.id.filter_remove);
        assertEquals(7, names(main).split("\\|").length);
        assertEquals(View.GONE, home(main).findViewById(R.id.filter_val).getVisibility());
    }

    @Test
    public void j11_mapHeaderRemoveAlsoDropsFreeTurnsOnly() {
        MainActivity main = openTehran();
        click(home(main), R.id.filters_layout);
        View filter = dialog().getWindow().getDecorView();
        filter.findViewById(R.id.switch_have_turn).performClick();
        tap(filter, "اعمال فیلتر");
        names(main);
        assertTrue(HomeFragment.turningOnly);
        // The map header's remove clears turningOnly too, since it shares HomeFragment's statics.
        main.getMapFragment().getFilter_remove().performClick();
        names(main);
        assertFalse(HomeFragment.turningOnly);
        assertEquals(View.GONE, home(main).findViewById(R.id.filter_val).getVisibility());
        click(home(main), R.id.filters_layout);
        // Opening the filters again after the removal shows the dialog's close view.
        assertEquals(View.VISIBLE, dialog().findViewById(R.id.close).getVisibility());
    }

    @Test
    public void j12_sortTheList() {
        MainActivity main = openTehran();
        click(home(main), R.id.sort);
        assertTrue(dialogText().contains("مرتب سازی بر اساس"));
        tap(dialog().getWindow().getDecorView(), "پربازدیدترین");
        // Only the head of the list is fixed for this sort, so the check uses startsWith.
        assertTrue(names(main).startsWith("رضا کریمی|کلینیک تخصصی مهر|سارا محمدی|"));
        assertEquals("پربازدیدترین", ((TextView) home(main).findViewById(R.id.sort_type)).getText().toString());
        assertTrue(screenText(main).indexOf("رضا کریمی") < screenText(main).indexOf("سارا محمدی"));
    }

    @Test
    public void j12_oldestIsTheNewestReversedWithItsLabel() {
        MainActivity main = openTehran();
        click(home(main), R.id.sort);
        tap(dialog().getWindow().getDecorView(), "جدیدترین");
        String[] newest = names(main).split("\\|");
        click(home(main), R.id.sort);
        tap(dialog().getWindow().getDecorView(), "قدیمی ترین");
        // Arrays.asList writes through to the array, so newest is reversed in place and rejoined
        // with a trailing '|' in the same form names gives.
        java.util.Collections.reverse(java.util.Arrays.asList(newest));
        assertEquals(String.join("|", newest) + "|", names(main));
        assertEquals("قدیمی ترین", ((TextView) home(main).findViewById(R.id.sort_type)).getText().toString());
        assertTrue(screenText(main).indexOf("رضا کریمی") < screenText(main).indexOf("سارا محمدی"));
    }

    @Test
    public void j37_optionalUpdateOffersTheLink() {
        // A higher server version makes Home show OptionalUpdateDialog; with 2.1 below it shows
        // ForceUpdateDialog.
        server.setAppVersion("2", "0");
        MainActivity main = openTehran();
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update instanceof OptionalUpdateDialog && update.isShowing());
        tap(update.getWindow().getDecorView(), "به روز رسانی");
        // The update button starts a VIEW intent for the download link.
        Intent link = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://clinic-app.example/download/app.apk", link.getDataString());
        // Choosing later closes the dialog and leaves the list usable underneath.
        tap(update.getWindow().getDecorView(), "بعدا");
        assertFalse(update.isShowing());
        assertTrue(screenText(main).contains(TEHRAN_ONLY_TYPE1));
    }

    @Test
    public void j37_forcedUpdateCannotBeSkipped() {
        server.setAppVersion("2", "1");
        MainActivity main = openTehran();
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update instanceof ForceUpdateDialog && update.isShowing());
        // Back is ignored, and the dialog stays after the link is opened, so the forced update
        // cannot be skipped.
        update.onBackPressed();
        assertTrue(update.isShowing());
        tap(update.getWindow().getDecorView(), "دریافت نسخه جدید");
        assertEquals("http://clinic-app.example/download/app.apk", Shadows.shadowOf(main).getNextStartedActivity().getDataString());
        assertTrue(update.isShowing());
    }

    @Test
    public void j39_guidesShowOnceOnHome() throws Exception {
        // Resets again with guides unseen, undoing what @Before set.
        reset(false);
        MainActivity main = openTehran();
        TapTargetView guide = guide(main);
        assertNotNull(guide);
        assertTrue(AppPreferencesHelper.getInstance(main).getGuide1());
        // tapping the Home target leads on to the filters guide
        Field listener = TapTargetView.class.getDeclaredField("listener");
        listener.setAccessible(true);
        ((TapTargetView.Listener) listener.get(guide)).onTargetClick(guide);
        idleUntil(() -> false, 1);
        assertTrue(AppPreferencesHelper.getInstance(main).getGuide2());
        main.finish();
        // No reset runs between the two opens, so the stored guide flags carry over and no guide
        // appears the second time.
        MainActivity again = openTehran();
        assertNull(guide(again));
    }

    static TapTargetView guide(MainActivity main) {
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        // Searches from the last child, the one drawn on top, down to the first.
        for (int i = decor.getChildCount() - 1; i >= 0; i--)
            if (decor.getChildAt(i) instanceof TapTargetView) return (TapTargetView) decor.getChildAt(i);
        return null;
    }

    // ----- ** *** Rules: the query generateUrl builds *** ** -----

    @Test
    public void generateUrlForFiltersAndEachSort() throws Exception {
        MainActivity main = openTehran();
        // The int is the page offset; -1 builds the query without newSort, limit and offset.
        Method generateUrl = HomeFragment.class.getDeclaredMethod("generateUrl", int.class);
        generateUrl.setAccessible(true);
        String base = client.drdr.ir.drdrclient.configs.Configs.clientDoctors;
        HomeFragment home = main.getHomeFragment();
        assertEquals(base + "?province=7&city=117&type_of_activity=1&newSort=1&limit=15&offset=0", generateUrl.invoke(home, 0));
        assertEquals(base + "?province=7&city=117&type_of_activity=1", generateUrl.invoke(home, -1));

        HomeFragment.selectedCity = new SelectItem("تهران", 117, 7);
        HomeFragment.selectedProficiency = new SelectItem("قلب و عروق", 1, 0);
        HomeFragment.selectedEducation = new SelectItem("متخصص", 2, 0);
        HomeFragment.selectedLocation = 1;
        HomeFragment.selectedGender = 0;
        HomeFragment.fullname = "رضا کریمی";
        HomeFragment.turningOnly = true;
        HomeFragment.distance = 7.8;
        HomeFragment.userLat = 35.75;
        HomeFragment.userLong = 51.41;
        HomeFragment.selectedCat = 2;
        // The full name is form-encoded: its UTF-8 bytes as %XX and the space as '+'; offset 15
        // gives offset=15.
        assertEquals(base + "?province=7&city=117&proficiency=1&education=2&is_office=1&gender=0"
                + "&fullname=%D8%B1%D8%B6%D8%A7+%DA%A9%D8%B1%DB%8C%D9%85%DB%8C&turningOnly=1"
                + "&distance=7.8&lat=35.75&long=51.41&type_of_activity=2&newSort=1&limit=15&offset=15", generateUrl.invoke(home, 15));

        HomeFragment.selectedProvince = HomeFragment.selectedCity = HomeFragment.selectedProficiency = HomeFragment.selectedEducation = null;
        HomeFragment.selectedLocation = HomeFragment.selectedGender = -1;
        HomeFragment.fullname = null;
        HomeFragment.turningOnly = false;
        HomeFragment.distance = 0;
        HomeFragment.selectedCat = 1;
        // Pairs of a sort value and the sort parameter expected, -1 for none: 0 adds nothing, 15
        // gives sort=1 and 25 gives sort=2.
        int[][] sorts = {{0, -1}, {1, 1}, {3, 3}, {15, 1}, {25, 2}};
        for (int[] s : sorts) {
            HomeFragment.sort = s[0];
            assertEquals("sort " + s[0], base + "?province=7" + (s[1] < 0 ? "" : "&sort=" + s[1]) + "&type_of_activity=1", generateUrl.invoke(home, -1));
        }
    }
}
