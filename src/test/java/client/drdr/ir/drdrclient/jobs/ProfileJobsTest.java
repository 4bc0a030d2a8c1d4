/*
 * Exercises the profile, bookmark, notify-me and introduce-a-doctor screens against the booking
 * server used for tests, checking both the screens and what the server then holds. There are two
 * ways in. mainThroughSplash runs splash and builds MainActivity. sessionAsSplashLeavesIt and
 * guestSessionAsSplashLeavesIt run only splash and copy its intent's extras into MainActivity's
 * static fields, so that a profile can be built directly. Screens are built through open or
 * profileScreen, or added to opened by hand, and closeScreens destroys them in reverse after each
 * test, while freshSession clears the statics before it. serverList and serverSend reach the
 * server through the app's own request queue, both to check results and to restore the data in
 * finally blocks.
 */
package client.drdr.ir.drdrclient.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import client.drdr.ir.drdrclient.AppTestBase;
import client.drdr.ir.drdrclient.R;
import client.drdr.ir.drdrclient.configs.Configs;
import client.drdr.ir.drdrclient.controllers.AppController;
import client.drdr.ir.drdrclient.controllers.AppPreferencesHelper;
import client.drdr.ir.drdrclient.controllers.MosiReq;
import client.drdr.ir.drdrclient.models.AppVersion;
import client.drdr.ir.drdrclient.models.Categories;
import client.drdr.ir.drdrclient.models.Client;
import client.drdr.ir.drdrclient.models.Doctor;
import client.drdr.ir.drdrclient.models.SelectItem;
import client.drdr.ir.drdrclient.models.SplashData;
import client.drdr.ir.drdrclient.ui.activities.DoctorProfileActivity;
import client.drdr.ir.drdrclient.ui.activities.EnterActivity;
import client.drdr.ir.drdrclient.ui.activities.GetIntroduceActivity;
import client.drdr.ir.drdrclient.ui.activities.IntroDoctorActivity;
import client.drdr.ir.drdrclient.ui.activities.MainActivity;
import client.drdr.ir.drdrclient.ui.activities.MarkedDoctorsActivity;
import client.drdr.ir.drdrclient.ui.activities.ShowPictureBig;
import client.drdr.ir.drdrclient.ui.activities.SignInAndSignUpActivity;
import client.drdr.ir.drdrclient.ui.activities.SplashScreenActivity;
import client.drdr.ir.drdrclient.ui.fragments.mainPageFragments.HomeFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J15 a doctor's profile, J17 bookmarks, J18 the bookmarked doctors, J20 notify me, J32 introducing a doctor and
 * J33 the doctors the user introduced, from the screens where they start, against the booking-server replacement.
 * User 101 (national code 0012345679) lives in Tehran and has doctor 2 bookmarked.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest extends AppTestBase {

    /**
     * Every controller the test builds, in build order, so that closeScreens can take each one
     * down; a screen built without being added here stays alive past the test.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void freshSession() throws Exception {
        // Clears the signed-in client, the bookmark list and the pending continue-after-sign-in
        // flags, which are static and would carry a previous test's session into this one.
        MainActivity.client = null;
        MainActivity.bookmarks = null;
        MainActivity.continueToBookmark = false;
        MainActivity.continueToGetTurn = false;
        MainActivity.continueToDrIntro = false;
        MainActivity.goToTurns = false;
        IntroDoctorActivity.selectItem = null;
    }

    /** Destroys what the test opened, last first: MainActivity.onDestroy resets the app's static state. */
    @After
    public void closeScreens() {
        // Reverse order destroys screens started later before the screens that started them.
        for (int i = opened.size() - 1; i >= 0; i--) {
            try {
                // A RuntimeException from one controller's lifecycle step is swallowed, so the
                // screens opened before it are still destroyed.
                opened.get(i).pause().stop().destroy();
            } catch (RuntimeException ignored) {
            }
        }
    }

    // ----- ** *** J15 the profile *** ** -----

    @Test
    public void profileFromHomeRowShowsSiteInfoAndItsActionsWork() throws Exception {
        MainActivity main = mainThroughSplash(101);
        // Read before the profile opens, so the later check proves that the profile itself added
        // one visit.
        long visits = visitsOnServer(2);
        View row = homeRow(main, "رضا کریمی");
        // The first free turn the Home row shows, which the profile must also show.
        String firstFree = viewText(row.findViewById(R.id.first_empty_turn_value_text)).trim();
        row.findViewById(R.id.item_card).performClick();
        DoctorProfileActivity profile = open(main, DoctorProfileActivity.class);
        // The insurance view becomes visible only once the site information has loaded, so the
        // test waits up to 20 seconds for it.
        assertTrue(idleUntil(() -> profile.findViewById(R.id.bime).getVisibility() == View.VISIBLE, 20));

        String screen = screenText(profile);
        assertTrue(screen, screen.contains("دکتر رضا کریمی"));
        assertTrue(screen, screen.contains("30 دقیقه"));                                  // waiting time
        assertTrue(screen, screen.contains("50000 تومان"));                               // payment amount
        assertTrue(screen, screen.contains("فوق تخصص قلب و عروق"));                       // biography
        assertTrue(screen, screen.contains("ویزیت، نوار قلب، اکوکاردیوگرافی"));           // services
        assertTrue(screen, screen.contains("تامین اجتماعی ، سلامت ، نیروهای مسلح"));       // insurances
        assertTrue(screen, screen.contains("02122001299") && screen.contains("02122001234"));
        assertTrue(screen, !firstFree.isEmpty() && screen.contains(firstFree));
        assertEquals(R.drawable.bookmark_dark, resId(profile.findViewById(R.id.bookmark)));  // from splash's bookmarks
        // The count is polled because it rises through a request the profile sends after loading.
        assertTrue(idleUntil(() -> visitsOnServer(2) == visits + 1, 10));

        profile.findViewById(R.id.phone_text1).performClick();
        // getNextStartedActivity consumes the intent, so each following check sees only the next
        // start.
        Intent dial = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02122001299", dial.getData().toString());
        profile.findViewById(R.id.phone_text2).performClick();
        assertEquals("tel:02122001234", shadowOf(profile).getNextStartedActivity().getData().toString());

        profile.findViewById(R.id.way_card).performClick();
        // The directions tap starts a geo intent at the doctor's coordinates.
        assertTrue(shadowOf(profile).getNextStartedActivity().getData().toString().startsWith("geo:35.7689,51.442?q="));

        // turnTypes is a private field of the profile that is filled after the screen opens; the
        // share text lists the turn types only once it is set.
        assertTrue(idleUntil(() -> MapTabTest.field(profile, "turnTypes") != null, 10));
        profile.findViewById(R.id.share).performClick();
        Intent share = shadowOf(profile).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("خدمات مطب : ویزیت حضوری"));                     // the turn types
        assertTrue(text, text.contains("02122001299 ، 02122001234"));

        // Tapping the picture opens the large-picture screen with the same Doctor.
        profile.findViewById(R.id.item_picture).performClick();
        ShowPictureBig picture = open(profile, ShowPictureBig.class);
        assertEquals("2", ((Doctor) picture.getIntent().getSerializableExtra("Doctor")).getId());
        assertNotNull(picture.findViewById(R.id.profile_icon));
    }

    @Test
    public void centerWithoutAPictureShowsItsPlaceholder() throws Exception {
        // Only the splash state is set up, so the profile is built directly from a hand-made
        // Doctor.
        sessionAsSplashLeavesIt(101);
        Doctor center = doctor("7", "درمانگاه شبانه روزی", "امید", 2);   // the bookmarks' Doctor: no image
        center.setIs_doctor(0);
        // With is_doctor 0 and activity type 2, the title must have no doctor prefix and the
        // picture must be the p2 placeholder.
        center.setType_of_activity(2);
        DoctorProfileActivity profile = profileOf(center);
        assertTrue(screenText(profile), screenText(profile).contains("درمانگاه شبانه روزی امید"));
        assertEquals(R.drawable.p2, resId(profile.findViewById(R.id.item_picture)));
    }

    // ----- ** *** J17 bookmarks *** ** -----

    @Test
    public void bookmarkToggledTwiceReturnsToTheFirstStateOnTheServerToo() throws Exception {
        sessionAsSplashLeavesIt(101);
        DoctorProfileActivity profile = profileOf(doctor("5", "کلینیک تخصصی", "مهر", 2));
        ImageView bookmark = profile.findViewById(R.id.bookmark);
        // Doctor 5 starts unbookmarked, both on screen and on the server.
        assertEquals(R.drawable.bookmark_outline_dark, resId(bookmark));
        assertFalse(bookmarkedOnServer(101, 5));

        bookmark.performClick();
        // The icon changes only after the server answers, hence the poll.
        assertTrue(idleUntil(() -> resId(bookmark) == R.drawable.bookmark_dark, 20));
        assertEquals("نشان شد", lastToast());
        assertTrue(bookmarkedOnServer(101, 5));

        bookmark.performClick();
        assertTrue(idleUntil(() -> resId(bookmark) == R.drawable.bookmark_outline_dark, 20));
        assertEquals("از نشان شده ها حذف شد", lastToast());
        assertFalse(bookmarkedOnServer(101, 5));
    }

    @Test
    public void bookmarkThatFailedCanBeTappedAgain() throws Exception {
        sessionAsSplashLeavesIt(101);
        DoctorProfileActivity profile = profileOf(doctor("5", "کلینیک تخصصی", "مهر", 2));
        ImageView bookmark = profile.findViewById(R.id.bookmark);
        // failNext makes the server fail its next request of that name, so this first tap gets an
        // error.
        server.failNext("clientDoctorMark");
        bookmark.performClick();
        assertTrue(idleUntil(() -> "دوباره تلاش کنید".equals(lastToast()), 20));

        bookmark.performClick();
        // The message shows the latest toast if the second tap did not succeed.
        assertTrue(lastToast(), idleUntil(() -> resId(bookmark) == R.drawable.bookmark_dark, 20));
        assertTrue(bookmarkedOnServer(101, 5));
        bookmark.performClick();                                        // leave the server as it was
        assertTrue(idleUntil(() -> !bookmarkedOnServer(101, 5), 20));
    }

    @Test
    public void guestIsSentToSignInAndTheBookmarkIsMadeOnReturn() throws Exception {
        guestSessionAsSplashLeavesIt();
        // The controller is kept so that the profile can be paused and resumed around sign-in, as
        // Android would do.
        ActivityController<DoctorProfileActivity> profileScreen = profileScreen(doctor("12", "لیلا", "موسوی", 2));
        DoctorProfileActivity profile = profileScreen.get();
        ImageView bookmark = profile.findViewById(R.id.bookmark);
        bookmark.performClick();
        // peek leaves the intent in place for open, which consumes it, while toSignIn is kept so
        // its target can be checked after sign-in.
        Intent toSignIn = shadowOf(profile).peekNextStartedActivity();
        SignInAndSignUpActivity signIn = open(profile, SignInAndSignUpActivity.class);
        // The profile is paused and stopped while sign-in is in front, as on a phone.
        profileScreen.pause().stop();
        signIn(signIn, "0012345679", "pass1234");
        assertEquals(SignInAndSignUpActivity.class.getName(), toSignIn.getComponent().getClassName());

        // Bringing the profile back through restart, start and resume lets it make the bookmark
        // the guest asked for; the icon and the server are then checked.
        profileScreen.restart().start().resume();
        assertTrue(idleUntil(() -> resId(bookmark) == R.drawable.bookmark_dark, 20));
        assertTrue(bookmarkedOnServer(101, 12));

        bookmark.performClick();                                        // leave the server as it was
        assertTrue(idleUntil(() -> !bookmarkedOnServer(101, 12), 20));
    }

    // ----- ** *** J18 the bookmarked doctors *** ** -----

    /** The bookmarked doctors, from the Account tab, their rows shown. */
    private MarkedDoctorsActivity markedDoctors() {
        MainActivity main = mainThroughSplash(101);
        // The Account tab is opened and idled for a second; AccountFragment is then found by its
        // simple name among the attached fragments, and its ll_exp row opens the list.
        main.findViewById(R.id.tab_account).performClick();
        idleUntil(() -> false, 1);
        main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getClass().getSimpleName().equals("AccountFragment")).findFirst().get()
                .getView().findViewById(R.id.ll_exp).performClick();
        MarkedDoctorsActivity marked = open(main, MarkedDoctorsActivity.class);
        RecyclerView list = marked.findViewById(R.id.marked_recycler_view);
        // The list counts as ready once a row is attached, waiting up to 20 seconds.
        assertTrue(idleUntil(() -> list.getChildCount() > 0, 20));
        return marked;
    }

    @Test
    public void bookmarkedDoctorsListOpensOneRemovesAndClosesWhenEmpty() throws Exception {
        MarkedDoctorsActivity marked = markedDoctors();
        RecyclerView list = marked.findViewById(R.id.marked_recycler_view);
        assertTrue(screenText(marked), screenText(marked).contains("رضا کریمی"));
        try {
            // A row tap starts the profile with the row's Doctor; the intent is only checked, and
            // the profile is not built.
            list.getChildAt(0).findViewById(R.id.item_card).performClick();
            Intent profile = shadowOf(marked).getNextStartedActivity();
            assertEquals(DoctorProfileActivity.class.getName(), profile.getComponent().getClassName());
            assertEquals("2", ((Doctor) profile.getSerializableExtra("Doctor")).getId());

            // Rows are removed one at a time through their bookmark icons until the adapter is
            // empty; each pass waits for the count to drop below its value from before the tap.
            while (list.getAdapter().getItemCount() > 0) {
                int rows = list.getAdapter().getItemCount();
                idleUntil(() -> false, 1);                              // the row's one-second tap guard
                list.getChildAt(0).findViewById(R.id.bookmark).performClick();
                assertTrue(idleUntil(() -> list.getAdapter().getItemCount() < rows, 20));
            }
            // With no rows left, the screen closes itself.
            assertTrue(idleUntil(marked::isFinishing, 5));
            assertEquals(0, serverList(Configs.clientDoctorsMark + "?user_id=101").length());
        } finally {
            // Puts doctor 2's bookmark back even when an assertion failed, so the other tests find
            // user 101 as described.
            if (!bookmarkedOnServer(101, 2))                        // the data's bookmark back
                serverSend(Request.Method.POST, Configs.clientDoctorMark, "doctor_id", "2", "user_id", "101");
        }
    }

    @Test
    public void aBookmarkWithoutAVisitCountIsListed() {
        RecyclerView list = markedDoctors().findViewById(R.id.marked_recycler_view);
        ((Doctor) ((List<?>) MapTabTest.field(list.getAdapter(), "itemsData")).get(0)).setNumber_visit(null);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        list.getAdapter().bindViewHolder(row, 0);
        assertTrue(viewText(row.itemView).contains("رضا کریمی"));
        // With no visit count, the visit text is left empty and the doctor's name is still shown.
        assertEquals("", ((TextView) row.itemView.findViewById(R.id.view_text)).getText().toString());
    }

    @Test
    public void twoBookmarksRemovedBeforeTheFirstReplyBothGo() throws Exception {
        // A second bookmark, for doctor 5, so that two rows are listed.
        serverSend(Request.Method.POST, Configs.clientDoctorMark, "doctor_id", "5", "user_id", "101");
        try {
            MarkedDoctorsActivity marked = markedDoctors();
            RecyclerView list = marked.findViewById(R.id.marked_recycler_view);
            assertTrue(idleUntil(() -> list.getChildCount() == 2, 20));
            // The delete for the first row goes to clientDoctorMark plus that bookmark's id, taken
            // from the static list the screen shows.
            String first = Configs.clientDoctorMark + "/" + MainActivity.bookmarks.get(0).getId();
            CountDownLatch firstAnswered = new CountDownLatch(1);
            // Volley reports REQUEST_NETWORK_DISPATCH_FINISHED on its network thread once the
            // reply is in, before the reply is delivered on the main thread; the test holds the
            // main thread while awaiting the latch, so the first reply stays undelivered.
            AppController.getInstance(marked).getRequestQueue().addRequestEventListener((request, event) -> {
                if (event == RequestQueue.RequestEvent.REQUEST_NETWORK_DISPATCH_FINISHED && request.getUrl().equals(first))
                    firstAnswered.countDown();
            });
            list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.bookmark).performClick();
            // the first reply waits for the screen while, a second later (the rows' tap guard), the second row is tapped
            assertTrue(firstAnswered.await(20, TimeUnit.SECONDS));
            // Setting clickFlag to true lets the second row's tap through at once, as the guard
            // does after its second, without idling the main thread, which would deliver the first
            // reply before the second tap.
            Field clickFlag = list.getAdapter().getClass().getDeclaredField("clickFlag");
            clickFlag.setAccessible(true);
            clickFlag.set(list.getAdapter(), true);
            list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.bookmark).performClick();
            // Both removals must land even though the first reply is delivered after the second
            // tap.
            assertTrue(idleUntil(() -> list.getAdapter().getItemCount() == 0, 20));
            assertTrue(MainActivity.bookmarks.isEmpty());
        } finally {
            // Deletes every mark for doctor 5 by its own id and re-adds doctor 2's mark if it is
            // missing, so that the data is left as described.
            JSONArray marks = serverList(Configs.clientDoctorsMark + "?user_id=101");
            for (int i = 0; i < marks.length(); i++)                // the data's bookmarks as they were
                if (marks.getJSONObject(i).getString("doctor_id").equals("5"))
                    serverSend(Request.Method.DELETE, Configs.clientDoctorMark + "/" + marks.getJSONObject(i).getString("id"));
            if (!bookmarkedOnServer(101, 2))
                serverSend(Request.Method.POST, Configs.clientDoctorMark, "doctor_id", "2", "user_id", "101");
        }
    }

    // ----- ** *** J20 notify me *** ** -----

    @Test
    public void notifyMeShowsTheSheetAndAskingTwiceShowsAlready() throws Exception {
        sessionAsSplashLeavesIt(101);
        // A doctor with user status 8, whose profile offers notify-me.
        DoctorProfileActivity profile = profileOf(doctor("4", "مینا", "احمدی", 8));
        assertTrue(screenText(profile).contains("نوبت دار شد به من اطلاع بده"));

        profile.findViewById(R.id.next).performClick();
        // The sheet is found by its tag in the profile's fragment manager.
        assertTrue(idleUntil(() -> profile.getSupportFragmentManager().findFragmentByTag("NotifyBottomSheet") != null, 20));
        DialogFragment sheet = (DialogFragment) profile.getSupportFragmentManager().findFragmentByTag("NotifyBottomSheet");
        // The sheet's view may be created after the fragment is added, so it is awaited briefly.
        idleUntil(() -> sheet.getView() != null, 2);
        assertTrue(viewText(sheet.getView()).contains("برای شما فعال شد"));
        sheet.getView().findViewById(R.id.notify_close).performClick();
        // One idle second, so that the sheet is gone before the second tap.
        idleUntil(() -> false, 1);

        profile.findViewById(R.id.next).performClick();
        assertTrue(idleUntil(() -> "اطلاع رسانی از نوبت دار شدن این پزشک برای شما ثبت شده است!".equals(lastToast()), 20));
        // A second request shows only the toast, and no sheet is added again.
        assertTrue(profile.getSupportFragmentManager().findFragmentByTag("NotifyBottomSheet") == null);
    }

    // ----- ** *** J32 introduce a doctor, J33 the doctors introduced *** ** -----

    @Test
    public void introduceFromHomeRefusesShortFieldsBeforeAnyRequestThenSends() throws Exception {
        MainActivity main = mainThroughSplash(101);
        main.findViewById(R.id.doctor_intro_card).performClick();
        IntroDoctorActivity intro = open(main, IntroDoctorActivity.class);
        // The number of introductions by user 101 before any tap, compared after each refused
        // send.
        int before = serverList(Configs.getIntroduce + "?user_id=101").length();
        // A last name carrying up to five digits from nanoTime, so that this run's introduction
        // can be told from rows left by earlier runs.
        String lastName = "آزمون" + System.nanoTime() % 100000;

        // A one-letter first name, with every other field filled, is refused with the name
        // message.
        type(intro, R.id.text1, "ع");
        type(intro, R.id.text2, lastName);
        type(intro, R.id.text4, "02133445566");
        pickProficiency(intro);
        intro.findViewById(R.id.bottomBar).performClick();
        assertEquals("لطفا نام پزشک را به درستی کامل کنید", lastToast());
        type(intro, R.id.text1, "علی");
        // A three-digit phone number is refused next, now that the name is accepted.
        type(intro, R.id.text4, "021");
        intro.findViewById(R.id.bottomBar).performClick();
        assertEquals("لطفا شماره تماس را به درستی کامل کنید", lastToast());
        // One idle second, so that a request sent by mistake would have reached the server before
        // the count is compared.
        idleUntil(() -> false, 1);
        assertEquals(before, serverList(Configs.getIntroduce + "?user_id=101").length());
        assertFalse(intro.isFinishing());

        type(intro, R.id.text4, "02133445566");
        intro.findViewById(R.id.bottomBar).performClick();
        // A valid send closes the screen once the server answers.
        assertTrue(idleUntil(intro::isFinishing, 20));
        assertTrue(lastToast().startsWith("اطلاعات با موفقیت ارسال شد"));
        JSONArray introduced = serverList(Configs.getIntroduce + "?user_id=101");
        JSONObject last = introduced.getJSONObject(introduced.length() - 1);
        assertEquals(lastName, last.getString("last_name"));
        assertEquals("02133445566", last.getString("tel"));
        // The proficiency is the name of the picker's first row.
        assertEquals("قلب و عروق", last.getString("proficiency"));
    }

    @Test
    public void introductionTheServerFailedKeepsTheFormToSendAgain() throws Exception {
        MainActivity main = mainThroughSplash(101);
        main.findViewById(R.id.doctor_intro_card).performClick();
        IntroDoctorActivity intro = open(main, IntroDoctorActivity.class);
        int before = serverList(Configs.getIntroduce + "?user_id=101").length();
        type(intro, R.id.text1, "علی");
        type(intro, R.id.text2, "آزمون" + System.nanoTime() % 100000);
        type(intro, R.id.text4, "02133445566");
        pickProficiency(intro);
        // The next introduction request fails on the server, so the form must stay open with its
        // fields kept.
        server.failNext("clientIntroduceDoctor");
        intro.findViewById(R.id.bottomBar).performClick();
        assertTrue(idleUntil(() -> "دوباره تلاش کنید".equals(lastToast()), 20));
        idleUntil(() -> false, 1);
        assertFalse(intro.isFinishing());
        assertEquals(before, serverList(Configs.getIntroduce + "?user_id=101").length());

        // The same form, unchanged, is sent again; this time it closes and adds one row.
        intro.findViewById(R.id.bottomBar).performClick();
        assertTrue(idleUntil(intro::isFinishing, 20));
        assertEquals(before + 1, serverList(Configs.getIntroduce + "?user_id=101").length());
    }

    @Test
    public void guestWhoIntroducesFromDrDrSignsInFirst() throws Exception {
        Intent toMain = guestSessionAsSplashLeavesIt();
        // The guest's MainActivity is built from the intent that splash produced and is registered
        // for teardown.
        ActivityController<MainActivity> mainScreen = Robolectric.buildActivity(MainActivity.class, toMain).setup();
        opened.add(mainScreen);
        MainActivity main = mainScreen.get();
        idleUntil(() -> false, 2);
        main.findViewById(R.id.tab_drdr).performClick();
        idleUntil(() -> false, 1);
        // DrDrFragment is found by its simple name, and its ll6 row is the introduce entry, which
        // sends a guest to sign-in.
        main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getClass().getSimpleName().equals("DrDrFragment")).findFirst().get()
                .getView().findViewById(R.id.ll6).performClick();
        SignInAndSignUpActivity signIn = open(main, SignInAndSignUpActivity.class);
        // The sign-in screen must be started with EnterMode 2 for this entry.
        assertEquals(2, signIn.getIntent().getIntExtra("EnterMode", 0));
        mainScreen.pause().stop();
        signIn(signIn, "0012345679", "pass1234");

        // Resuming main after sign-in is what makes it start IntroDoctorActivity, which open then
        // builds.
        mainScreen.restart().start().resume();
        IntroDoctorActivity intro = open(main, IntroDoctorActivity.class);
        assertTrue(screenText(intro).contains("معرفی پزشک"));
        // The signed-in user's id must now be saved.
        assertEquals(101, AppPreferencesHelper.getInstance(intro).getUserId());
    }

    @Test
    public void doctorsIntroducedAreLoadedWithoutTouchingBookmarks() throws Exception {
        String lastName = "معرفی" + System.nanoTime() % 100000;
        // An introduction is posted straight to the server with proficiency_id 2, whose name the
        // loaded list must show.
        serverSend(Request.Method.POST, Configs.clientIntroduceDoctor, "user_id", "101", "first_name", "نادر",
                "last_name", lastName, "tel", "02155667788", "proficiency_id", "2");
        MainActivity main = mainThroughSplash(101);
        // The bookmark list is kept by reference, to prove that loading the introduced doctors
        // neither replaces it nor changes its first entry.
        ArrayList<Doctor> bookmarks = MainActivity.bookmarks;
        main.findViewById(R.id.tab_account).performClick();
        idleUntil(() -> false, 1);
        main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getClass().getSimpleName().equals("AccountFragment")).findFirst().get()
                .getView().findViewById(R.id.ll2).performClick();
        GetIntroduceActivity introduced = open(main, GetIntroduceActivity.class);
        // introducedDoctors is filled when the server answers and is null until then.
        assertTrue(idleUntil(() -> introduced.introducedDoctors != null, 20));
        // The newest introduction is last in the list.
        Doctor last = introduced.introducedDoctors.get(introduced.introducedDoctors.size() - 1);
        assertEquals("نادر " + lastName, last.getFirst_name() + " " + last.getLast_name());
        assertEquals("داخلی", last.getProficiency());
        assertTrue(bookmarks == MainActivity.bookmarks && bookmarks.get(0).getDoctor_id() == 2);
    }

    // ----- ** *** Setup: the session splash leaves, the screens, the server *** ** -----

    private void signedIn(int userId) {
        // Writes the user id, 0 for a guest, and the first-run and guide flags; commit writes at
        // once, so the splash built next sees them.
        RuntimeEnvironment.getApplication().getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).edit()
                .putInt("UserId", userId).putBoolean("FirstRun", false)
                .putBoolean("guide1", true).putBoolean("guide2", true).commit();
    }

    /** Splash for a signed-in user, then MainActivity from the intent splash builds, its Home list filled. */
    private MainActivity mainThroughSplash(int userId) {
        signedIn(userId);
        // No extras are given, so splash takes the signed-in path from the saved user id.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertTrue(idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null, 30));
        MainActivity main = open(splash, MainActivity.class);
        RecyclerView list = main.findViewById(R.id.home_recycler_view);
        // MainActivity counts as ready once the Home list has rows and the static proficiency list
        // is filled, waiting up to 30 seconds.
        assertTrue(idleUntil(() -> list.getAdapter() != null && list.getChildCount() > 0 && HomeFragment.proficiency.size() > 0, 30));
        return main;
    }

    /** Runs splash and takes over what MainActivity.onCreate takes from the intent splash builds. */
    private void sessionAsSplashLeavesIt(int userId) {
        signedIn(userId);
        // splashIntent consumes the intent splash started, and no MainActivity is built.
        Intent toMain = splashIntent(new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class));
        MainActivity.client = (Client) toMain.getSerializableExtra("client");
        MainActivity.appVersion = (AppVersion) toMain.getSerializableExtra("appVersion");
        MainActivity.cats = (Categories) toMain.getSerializableExtra("cat");
        // The bookmarks come out of the SplashData extra, as MainActivity would take them.
        MainActivity.bookmarks = ((SplashData) toMain.getSerializableExtra("splashData")).getBookmarks();
    }

    /** The guest path: EnterActivity's province and city, splash status 1, and what MainActivity(status 1) keeps. */
    private Intent guestSessionAsSplashLeavesIt() {
        signedIn(0);
        // EnterActivity's static province and city stand for the choice a guest makes before
        // splash.
        EnterActivity.selectedProvince = new SelectItem("تهران", 7, 0);
        EnterActivity.selectedCity = new SelectItem("تهران", 117, 7);
        Intent toMain = splashIntent(new Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity.class).putExtra("status", 1));
        // Splash must pass status 1 on to MainActivity for the guest path.
        assertEquals(1, toMain.getIntExtra("status", 0));
        MainActivity.client = (Client) toMain.getSerializableExtra("client");
        MainActivity.appVersion = (AppVersion) toMain.getSerializableExtra("appVersion");
        MainActivity.cats = (Categories) toMain.getSerializableExtra("cat");
        // A guest has no bookmarks.
        MainActivity.bookmarks = null;
        return toMain;
    }

    private Intent splashIntent(Intent start) {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, start).setup().get();
        assertTrue(idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null, 30));
        // Consumed here, so a later peek or getNextStartedActivity on this splash sees nothing.
        Intent toMain = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        return toMain;
    }

    /** The Doctor a Home row puts in the "Doctor" extra, for the fields the profile reads. */
    private static Doctor doctor(String id, String firstName, String lastName, int userStatus) {
        Doctor d = new Doctor();
        d.setId(id);
        d.setFirst_name(firstName);
        d.setLast_name(lastName);
        d.setIs_doctor(1);
        d.setType_of_activity(1);
        d.setUser_status_id(userStatus);
        // Only the fields the profile reads are set, and the visit count is the string "100".
        d.setNumber_visit("100");
        return d;
    }

    private ActivityController<DoctorProfileActivity> profileScreen(Doctor doctor) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DoctorProfileActivity.class).putExtra("Doctor", doctor);
        // setup runs create, start and resume before the screen is returned.
        ActivityController<DoctorProfileActivity> screen = Robolectric.buildActivity(DoctorProfileActivity.class, intent).setup();
        opened.add(screen);
        // One idle second lets the profile's first requests answer.
        idleUntil(() -> false, 1);
        return screen;
    }

    private DoctorProfileActivity profileOf(Doctor doctor) {
        return profileScreen(doctor).get();
    }

    /** Like next(), keeping the controller so that the screen is destroyed after the test. */
    private <T extends Activity> T open(Activity from, Class<T> type) {
        // Consumes the next started intent and fails if there is none or if it targets another
        // class; the screen is then built from that very intent, so its extras arrive.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        opened.add(screen);
        return screen.get();
    }

    private static View homeRow(MainActivity main, String name) {
        RecyclerView list = main.findViewById(R.id.home_recycler_view);
        // RecyclerView attaches only the rows near the visible part, so the list is scrolled one
        // position at a time, idled a second, and its attached rows searched; a long list costs a
        // second per row before the AssertionError.
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            idleUntil(() -> false, 1);
            for (int i = 0; i < list.getChildCount(); i++)
                if (viewText(list.getChildAt(i)).contains(name)) return list.getChildAt(i);
        }
        throw new AssertionError("no row for " + name);
    }

    /** Signs in on the sign-in screen: national code, Next, password, Next; the screen closes itself. */
    private static void signIn(SignInAndSignUpActivity signIn, String nationalCode, String password) {
        type(signIn, R.id.edit_text1, nationalCode);
        signIn.findViewById(R.id.next).performClick();
        // The password step shows only after the national code is accepted.
        assertTrue(idleUntil(() -> signIn.findViewById(R.id.step2).getVisibility() == View.VISIBLE, 20));
        type(signIn, R.id.edit_text2, password);
        signIn.findViewById(R.id.next).performClick();
        // The sign-in screen finishes itself once the user is signed in.
        assertTrue(idleUntil(signIn::isFinishing, 20));
    }

    private static void pickProficiency(IntroDoctorActivity intro) {
        intro.findViewById(R.id.text3).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView items = dialog.findViewById(R.id.search_recycler_view);
        assertTrue(idleUntil(() -> items.getChildCount() > 0, 5));
        // The first row is picked, which is why the introduce test expects that row's name.
        items.getChildAt(0).findViewById(R.id.item_card).performClick();
        assertTrue(idleUntil(() -> !dialog.isShowing(), 5));
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String lastToast() {
        // Null when no toast has been shown; otherwise the trimmed text of all the views inside
        // the toast's view.
        return ShadowToast.getLatestToast() == null ? null : viewText(ShadowToast.getLatestToast().getView()).trim();
    }

    private static int resId(View image) {
        // Robolectric's drawable shadow records the resource id a drawable was created from, so
        // images are compared by id rather than by pixels.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    private static boolean bookmarkedOnServer(int userId, int doctorId) {
        JSONArray marks = serverList(Configs.clientDoctorsMark + "?user_id=" + userId);
        for (int i = 0; i < marks.length(); i++)
            if (marks.optJSONObject(i).optString("doctor_id").equals(String.valueOf(doctorId))) return true;
        return false;
    }

    private static long visitsOnServer(int doctorId) {
        // The doctors of province 7 and city 117, the Tehran choice these tests use.
        JSONArray doctors = serverList(Configs.clientDoctors + "?province=7&city=117");
        for (int i = 0; i < doctors.length(); i++)
            if (doctors.optJSONObject(i).optString("id").equals(String.valueOf(doctorId)))
                return Long.parseLong(doctors.optJSONObject(i).optString("number_visit"));
        throw new AssertionError("doctor " + doctorId + " not listed");
    }

    /** What the server holds, asked the way the app asks it. */
    private static JSONArray serverList(String url) {
        try {
            // getResponseClear decodes the reply, and its "response" array is returned; any
            // failure, in parsing or in the request, becomes an AssertionError.
            return new JSONObject(Configs.getResponseClear(serverSend(Request.Method.GET, url))).getJSONArray("response");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static String serverSend(int method, String url, String... keysAndValues) {
        Map<String, String> body = new HashMap<>();
        // Arguments are read as key, value pairs, and an odd last key has no value and is skipped
        // by the i + 1 bound; for example ("doctor_id", "2", "user_id", "101") gives a body with
        // doctor_id 2 and user_id 101.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) body.put(keysAndValues[i], keysAndValues[i + 1]);
        // The reply arrives through the request's listener, so it is held in an AtomicReference
        // that the polling lambda can read.
        AtomicReference<String> reply = new AtomicReference<>();
        // Errors are stored with an "error " prefix, so the check below fails with the error's
        // text instead of the wait running out.
        MosiReq request = new MosiReq(method, url, reply::set, error -> reply.set("error " + error)) {
            @Override
            public byte[] getBody() {
                // The body is the JSON of the map, passed through Configs.EN before it is sent.
                return Configs.EN(new JSONObject(body).toString()).getBytes();
            }
        };
        AppController.getInstance(RuntimeEnvironment.getApplication()).addToRequestQueue(request);
        // Waits up to 20 seconds for either a reply or an error.
        assertTrue(idleUntil(() -> reply.get() != null, 20));
        assertFalse(reply.get(), reply.get().startsWith("error "));
        return reply.get();
    }
}
