/*
 * Drives the app under Robolectric through the signed-in user's turns. Each test calls myTurns to
 * sign in and open the my-turns tab, finds a turn card through BookTest's static helpers and taps
 * one of its action rows. It then checks the dialog, toast, started Intent or Room rows that
 * follow. The offline tests go further: offlineTurns waits until the turns are saved in Room, cuts
 * the network and follows the app into its offline turns screen.
 */
package client.drdr.ir.drdrclient.jobs;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;

import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import client.drdr.ir.drdrclient.AppTestBase;
import client.drdr.ir.drdrclient.R;
import client.drdr.ir.drdrclient.database.AppDatabase;
import client.drdr.ir.drdrclient.models.Turn;
import client.drdr.ir.drdrclient.ui.activities.DoctorProfileActivity;
import client.drdr.ir.drdrclient.ui.activities.DownloadTurnActivity;
import client.drdr.ir.drdrclient.ui.activities.MainActivity;
import client.drdr.ir.drdrclient.ui.activities.OfflineModeActivity;
import client.drdr.ir.drdrclient.ui.activities.OfflineModeTurnsActivity;
import client.drdr.ir.drdrclient.ui.activities.TurnsGivingActivity;
import client.drdr.ir.drdrclient.ui.alertDialogs.CallToSupportDialog;
import client.drdr.ir.drdrclient.ui.alertDialogs.SuccessDialog;
import client.drdr.ir.drdrclient.ui.fragments.mainPageFragments.MyTurnsFragment;
import client.drdr.ir.drdrclient.ui.fragments.mainPageFragments.SubFragments.CanceledTurnsFragment;
import client.drdr.ir.drdrclient.ui.fragments.mainPageFragments.SubFragments.ReferencedTurnsFragment;
import client.drdr.ir.drdrclient.ui.fragments.mainPageFragments.SubFragments.TakenTurnsFragment;
import client.drdr.ir.drdrclient.ui.fragments.offline.OfflineCanceledTurnsFragment;
import client.drdr.ir.drdrclient.ui.fragments.offline.OfflineTakenTurnsFragment;

import static client.drdr.ir.drdrclient.jobs.BookTest.HOSSEIN;
import static client.drdr.ir.drdrclient.jobs.BookTest.SARA;
import static client.drdr.ir.drdrclient.jobs.BookTest.acceptRules;
import static client.drdr.ir.drdrclient.jobs.BookTest.confirmSuccess;
import static client.drdr.ir.drdrclient.jobs.BookTest.findRow;
import static client.drdr.ir.drdrclient.jobs.BookTest.follow;
import static client.drdr.ir.drdrclient.jobs.BookTest.patientNext;
import static client.drdr.ir.drdrclient.jobs.BookTest.pickFirstHour;
import static client.drdr.ir.drdrclient.jobs.BookTest.register;
import static client.drdr.ir.drdrclient.jobs.BookTest.signIn;
import static client.drdr.ir.drdrclient.jobs.BookTest.skipPermissionRequests;
import static client.drdr.ir.drdrclient.jobs.BookTest.startWizard;
import static client.drdr.ir.drdrclient.jobs.BookTest.toasts;
import static client.drdr.ir.drdrclient.jobs.BookTest.turnCard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J21, J22, J24 .. J28: user 101's turns in the My-turns tab and offline. The data set gives the user a past turn
 * (Sara Mohammadi), two cancelled at one time (Mahdi Kazemi, Zahra Rahimi) and a future one (Hossein Nouri); no test
 * cancels the future one.
 */
@RunWith(RobolectricTestRunner.class)
public class TurnsTest extends AppTestBase {

    /**
     * Doctor names as shown on the two cancelled turns' cards; they are matched as substrings of
     * card text, so they must match the data set exactly.
     */
    static final String KAZEMI = "مهدی کاظمی", RAHIMI = "زهرا رحیمی";

    /**
     * Only its per-test setup and teardown are used through this instance; every other BookTest
     * helper is imported statically.
     */
    private final BookTest book = new BookTest();

    @Before
    public void resetStatics() {
        // Static fields such as MyTurnsFragment.turns outlive a test in the same JVM; resetting
        // them first keeps an earlier test's list from satisfying the waits below.
        book.resetStatics();
    }

    @After
    public void closeMain() {
        book.closeMain();
    }

    /** Signed in, the My-turns tab tapped. */
    private static MainActivity myTurns() {
        MainActivity main = signIn();
        // Keeps the reference filled at sign-in; the wait below compares by identity, so it passes
        // only once the tab's own request has assigned a new list, even one with equal contents.
        ArrayList<Turn> firstLoad = MyTurnsFragment.turns;
        main.findViewById(R.id.tab_my_turn).performClick();
        // the tab asks the server again: its answer replaces the list that the first load filled
        assertTrue(idleUntil(() -> main.getBottomBar().getSelectedIndex() == 2 && MyTurnsFragment.turns != firstLoad, 20));
        return main;
    }

    /** The future card of the data set's turn with Hossein Nouri. */
    private static View futureCard(MainActivity main) {
        // Page 2 of the my-turns pager holds the future turns, page 1 the referenced ones and page
        // 0 the cancelled ones; the same indexes are used throughout.
        return turnCard(main, 2, TakenTurnsFragment.class, HOSSEIN);
    }

    // ----- ** *** J21 my turns *** ** -----

    @Test
    public void myTurnsSortsTurnsIntoTabsByStatusAndTimeAndKeepsThemInRoom() {
        MainActivity main = myTurns();
        // Each status's card is told apart by an action label that only that tab's cards carry.
        assertTrue(viewText(futureCard(main)).contains("لغو نوبت"));
        View past = turnCard(main, 1, ReferencedTurnsFragment.class, SARA);
        assertTrue(viewText(past).contains("مراجعه شده"));
        View cancelled = turnCard(main, 0, CanceledTurnsFragment.class, KAZEMI);
        assertTrue(viewText(cancelled).contains("نوبت مجدد"));
        // the other turn cancelled at the same time is listed too
        turnCard(main, 0, CanceledTurnsFragment.class, RAHIMI);
        // a cancelled turn is in no other tab, a past one not among the future ones
        assertFalse(hasText(BookTest.turnsPage(main, 2, TakenTurnsFragment.class), KAZEMI));
        assertFalse(hasText(BookTest.turnsPage(main, 1, ReferencedTurnsFragment.class), KAZEMI));
        assertFalse(hasText(BookTest.turnsPage(main, 1, ReferencedTurnsFragment.class), HOSSEIN));

        // the copy for offline use
        List<Turn> saved = new ArrayList<>();
        // Room rows are written after the load, not with it, so the query is repeated until at
        // least three rows exist. saved is refilled on each pass rather than reassigned, because
        // the lambda may only capture an effectively final local.
        idleUntil(() -> {
            saved.clear();
            saved.addAll(savedTurns());
            return saved.size() >= 3;
        }, 10);
        StringBuilder names = new StringBuilder();
        // Builds one string of "first last status|" entries so a single contains check tests name
        // and status together. For example, KAZEMI must be followed by 4, while the future and
        // past turns both carry 1. The whole string doubles as the failure message.
        for (Turn t : saved) names.append(t.getDoctor_fname()).append(' ').append(t.getDoctor_lname()).append(t.getTurn_status_id()).append('|');
        assertTrue(names.toString(), names.toString().contains(HOSSEIN + "1") && names.toString().contains(SARA + "1")
                && names.toString().contains(KAZEMI + "4"));
    }

    /**
     * Turns findRow's AssertionError into false so that a missing row can be asserted.
     */
    private static boolean hasText(RecyclerView page, String text) {
        try {
            return findRow(page, text) != null;
        } catch (AssertionError e) {
            return false;
        }
    }

    private static List<Turn> savedTurns() {
        // Opens its own connection to the database named "db" and closes it in finally, so each
        // poll reads the rows committed so far and leaves no handle open. allowMainThreadQueries
        // lets the test thread query directly.
        AppDatabase db = Room.databaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase.class, "db").allowMainThreadQueries().build();
        try {
            return db.TurnDBDao().getAll();
        } finally {
            db.close();
        }
    }

    // ----- ** *** J22 cancel (booked again from the cancelled tab) *** ** -----

    @Test
    public void cancelATurnMovesItToTheCancelledTab() {
        MainActivity main = myTurns();
        // Tapping ll3 on a cancelled card starts the booking wizard. The wizard creates a fresh
        // future turn with its own tracking number to cancel, leaving the data set's future turn
        // untouched.
        turnCard(main, 0, CanceledTurnsFragment.class, KAZEMI).findViewById(R.id.ll3).performClick();
        TurnsGivingActivity wizard = startWizard(main).get();
        pickFirstHour(wizard);
        acceptRules(wizard);
        patientNext(wizard);
        register(wizard);
        assertTrue(toasts(), ShadowDialog.getLatestDialog() instanceof SuccessDialog);
        // confirmSuccess returns the new turn's tracking number, which is used below to find
        // exactly this turn's card.
        String tracking = confirmSuccess(wizard);

        turnCard(main, 2, TakenTurnsFragment.class, tracking).findViewById(R.id.ll4).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Tapping yes sends the cancel. The toast is awaited before the tabs are searched, so the
        // lists are checked only after the reply has come back.
        confirm.findViewById(R.id.yes).performClick();
        idleUntil(() -> toasts().contains("نوبت با موفقیت لغو شد"), 10);
        assertTrue(toasts(), toasts().contains("نوبت با موفقیت لغو شد"));
        // The same tracking number must now be on page 0 with the rebooked doctor's name, and gone
        // from page 2.
        assertTrue(viewText(turnCard(main, 0, CanceledTurnsFragment.class, tracking)).contains(KAZEMI));
        assertFalse(hasText(BookTest.turnsPage(main, 2, TakenTurnsFragment.class), tracking));
    }

    // ----- ** *** J24 edit the patient's details *** ** -----

    @Test
    public void editThePatientsDetailsOfATurn() {
        MainActivity main = myTurns();
        futureCard(main).findViewById(R.id.ll5).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        assertEquals("علی", ((EditText) edit.findViewById(R.id.edit1)).getText().toString());
        ((EditText) edit.findViewById(R.id.edit1)).setText("ع");
        edit.findViewById(R.id.save_edit).performClick();
        assertTrue(toasts().contains("اطلاعات به درستی وارد نشده"));
        ((EditText) edit.findViewById(R.id.edit1)).setText("علیرضا");
        edit.findViewById(R.id.save_edit).performClick();
        idleUntil(() -> toasts().contains("اطلاعات نوبت با موفقیت ویرایش شد"), 10);
        // expanded opens the card's hidden part first, since the patient's full name appears only
        // there.
        assertTrue(viewText(expanded(main)).contains("علیرضا رضایی"));

        // stored: the tab, visited again, reloads the turn from the server
        main.getBottomBar().setSelectedIndex(4, true);
        // A condition that is always true only runs the looper briefly so that pending UI work
        // settles.
        idleUntil(() -> true, 1);
        main.findViewById(R.id.tab_my_turn).performClick();
        idleUntil(() -> savedTurns().stream().anyMatch(t -> "علیرضا".equals(t.getFirst_name())), 10);
        assertTrue(savedTurns().stream().anyMatch(t -> "علیرضا".equals(t.getFirst_name())));
        assertTrue(viewText(expanded(main)).contains("علیرضا رضایی"));
    }

    /** The future card with "more" tapped: the patient's details shown. */
    private static View expanded(MainActivity main) {
        View card = futureCard(main);
        // more_layout toggles the details, so it is tapped only while they are hidden; otherwise a
        // second call would collapse them.
        if (card.findViewById(R.id.gone_layout).getVisibility() != View.VISIBLE) {
            card.findViewById(R.id.more_layout).performClick();
            idleUntil(() -> true, 1);
        }
        // The card is looked up again because the list may have rebound its views after the tap.
        return futureCard(main);
    }

    // ----- ** *** J25 add to the phone's calendar *** ** -----

    @Test
    public void addATurnToThePhonesCalendar() {
        MainActivity main = myTurns();
        futureCard(main).findViewById(R.id.ll6).performClick();
        // The calendar Intent is read from whichever activity skipPermissionRequests returns.
        Intent insert = shadowOf(skipPermissionRequests(main)).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, insert.getData());
        assertEquals("نوبت " + HOSSEIN, insert.getStringExtra(CalendarContract.Events.TITLE));
        long begin = insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0);
        // End minus begin must be one hour, 3,600,000 ms, within 1000 ms. Begin must lie ahead of
        // now because the turn is a future one.
        assertEquals(3600_000, insert.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0) - begin, 1000);
        assertTrue(begin > System.currentTimeMillis());
    }

    // ----- ** *** J26 download or share the card *** ** -----

    @Test
    public void downloadOrShareATurnsCard() {
        MainActivity main = myTurns();
        View card = futureCard(main);
        // The tracking number is cut from the card's text: whatever follows the label and colon,
        // up to the next newline.
        String tracking = viewText(card).split("شماره پیگیری : ")[1].split("\n")[0];
        card.findViewById(R.id.ll7).performClick();
        DownloadTurnActivity download = follow(main, DownloadTurnActivity.class);
        assertTrue(screenText(download).contains(tracking) && screenText(download).contains(HOSSEIN));

        // Storage permissions are granted up front, since both share and download work with the
        // card's image.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        download.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(skipPermissionRequests(download)).getNextStartedActivity();
        // Sharing goes through a chooser; the actual send Intent travels inside it as
        // EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(tracking));

        File pictures = new File(Environment.getExternalStorageDirectory(), "Pictures");
        // The Pictures directory is made beforehand. After download, the image must sit there as
        // <tracking>.png with a non-zero length.
        pictures.mkdirs();
        download.findViewById(R.id.download).performClick();
        assertTrue(toasts().contains("تصویر نوبت شما با موفقیت ذخیره شد"));
        assertTrue(new File(pictures, tracking + ".png").length() > 0);
    }

    // ----- ** *** J27 call the clinic, directions, open the doctor *** ** -----

    @Test
    public void callTheClinicGetDirectionsOrOpenTheDoctor() {
        MainActivity main = myTurns();
        futureCard(main).findViewById(R.id.ll1).performClick();
        Dialog call = ShadowDialog.getLatestDialog();
        assertTrue(call instanceof CallToSupportDialog);
        assertTrue(viewText(call.getWindow().getDecorView()).contains("تماس با " + HOSSEIN));
        RecyclerView phones = call.findViewById(R.id.recycler_view);
        // findRow picks the phone's row by its text, and month_layout is the clickable part of
        // that row.
        View phone = findRow(phones, "02122334455");
        phone.findViewById(R.id.month_layout).performClick();
        Intent dial = shadowOf(skipPermissionRequests(main)).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02122334455", dial.getData().toString());
        // The call dialog is closed so that the next taps reach the card underneath.
        call.findViewById(R.id.no).performClick();

        futureCard(main).findViewById(R.id.ll2).performClick();
        Intent geo = shadowOf(skipPermissionRequests(main)).getNextStartedActivity();
        // Only the prefix is compared, so anything appended after the coordinates does not matter.
        assertTrue(geo.getData().toString(), geo.getData().toString().startsWith("geo:35.782,51.3705"));

        futureCard(main).findViewById(R.id.doctor_layout).performClick();
        DoctorProfileActivity profile = follow(main, DoctorProfileActivity.class);
        // The profile loads its content separately, so the test waits for it before checking the
        // doctor's name.
        idleUntil(() -> screenText(profile).contains("درباره پزشک"), 10);
        assertTrue(screenText(profile).contains("دکتر " + HOSSEIN));
    }

    // ----- ** *** J28 offline *** ** -----

    /** My turns loaded and kept in Room, then the network drops: the offline screen's turns, the future ones shown. */
    private static OfflineModeTurnsActivity offlineTurns() {
        MainActivity main = myTurns();
        // Called only to wait until the future turn's card is shown.
        futureCard(main);
        // The offline screen is fed from Room, so at least three saved rows must exist before the
        // network is cut.
        idleUntil(() -> savedTurns().size() >= 3, 10);

        // the network drops; the next tab tap sends the user to the offline screen
        main.getBottomBar().setSelectedIndex(4, true);
        idleUntil(() -> true, 1);
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the connection look down, so the next tab tap leads to
        // OfflineModeActivity instead of reloading.
        shadowOf(cm).setActiveNetworkInfo(null);
        main.findViewById(R.id.tab_my_turn).performClick();
        OfflineModeActivity offline = follow(main, OfflineModeActivity.class);
        offline.findViewById(R.id.turns).performClick();
        OfflineModeTurnsActivity turns = follow(offline, OfflineModeTurnsActivity.class);
        TabLayout tabs = turns.findViewById(R.id.tablayout);
        // Three tabs plus the future turn on screen show that the offline fragments have loaded
        // from Room.
        idleUntil(() -> tabs.getTabCount() == 3 && screenText(turns).contains(HOSSEIN), 10);
        return turns;
    }

    @Test
    public void offlineTheTurnsSavedInRoomAreShownInThreeTabs() {
        OfflineModeTurnsActivity turns = offlineTurns();
        TabLayout tabs = turns.findViewById(R.id.tablayout);
        // The offline screen opens on tab 2, the future turns, matching the online tab order.
        assertEquals(2, tabs.getSelectedTabPosition());
        assertTrue(screenText(turns).contains(HOSSEIN));
        tabs.getTabAt(1).select();
        idleUntil(() -> screenText(turns).contains(SARA), 5);
        assertTrue(screenText(turns).contains(SARA));
        tabs.getTabAt(0).select();
        idleUntil(() -> screenText(turns).contains(KAZEMI), 5);
        assertTrue(screenText(turns).contains(KAZEMI));
        // screenText proves only one cancelled name. The cancelled fragment's list is therefore
        // found in the fragment manager and searched for RAHIMI, which findRow asserts is present.
        RecyclerView cancelledPage = null;
        for (androidx.fragment.app.Fragment page : turns.getSupportFragmentManager().getFragments())
            if (page instanceof OfflineCanceledTurnsFragment)
                cancelledPage = page.getView().findViewById(R.id.recycler_view);
        findRow(cancelledPage, RAHIMI);
    }

    @Test
    public void offlineDirectionsWithoutAMapAppSayWhatIsMissing() {
        OfflineModeTurnsActivity turns = offlineTurns();
        RecyclerView future = turns.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof OfflineTakenTurnsFragment).findFirst().get().getView().findViewById(R.id.recycler_view);
        // With checkActivities on, starting an activity no app resolves fails, so the app itself
        // must report that a map app is missing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);        // no app takes a geo link
        findRow(future, HOSSEIN).findViewById(R.id.ll2).performClick();
        assertTrue(toasts(), toasts().contains("اپلیکیشن نقشه"));
    }
}
