/*
 * Robolectric tests that book and change turns through TurnsGivingActivity against the local
 * booking server, and check the wizard's rules. signIn builds MainActivity from the splash's
 * intent and keeps its controller static, so helpers can pause and resume it. The booking path
 * chains openProfile, startWizard, pickFirstHour, acceptRules, patientNext, register and
 * confirmSuccess; book runs the whole chain. My-turns pages are then searched with turnsPage,
 * turnCard and findRow. Statics that MainActivity and EnterTurnInfoFragment read are reset before
 * each test, and Main is destroyed after it.
 */
package client.drdr.ir.drdrclient.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.time.Duration;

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

import client.drdr.ir.drdrclient.AppTestBase;
import client.drdr.ir.drdrclient.R;
import client.drdr.ir.drdrclient.ui.activities.DoctorProfileActivity;
import client.drdr.ir.drdrclient.ui.activities.MainActivity;
import client.drdr.ir.drdrclient.ui.activities.SplashScreenActivity;
import client.drdr.ir.drdrclient.ui.activities.TurnsGivingActivity;
import client.drdr.ir.drdrclient.ui.alertDialogs.ShowRulesDialog;
import client.drdr.ir.drdrclient.ui.alertDialogs.SuccessDialog;
import client.drdr.ir.drdrclient.ui.fragments.mainPageFragments.SubFragments.CanceledTurnsFragment;
import client.drdr.ir.drdrclient.ui.fragments.mainPageFragments.SubFragments.TakenTurnsFragment;
import client.drdr.ir.drdrclient.ui.fragments.turnsGivingFragments.EnterTurnInfoFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J19 (book from a doctor's profile), J23 (change a turn through the same wizard) and the rules of the
 * booking wizard, as user 101 (signed in through the splash screen) against the booking-server replacement.
 * Doctors of the data set, each used by one test so the per-doctor limit of 2 future turns holds in any order:
 * Sara Mohammadi (1), Reza Karimi (2, online payment), Hossein Nouri (3), clinic Mehr (5).
 */
@RunWith(RobolectricTestRunner.class)
public class BookTest extends AppTestBase {

    /**
     * Display texts matched against list rows; each test uses its own doctor.
     */
    static final String SARA = "سارا محمدی", REZA = "رضا کریمی", HOSSEIN = "حسین نوری", MEHR = "کلینیک تخصصی مهر";
    /**
     * Set by signIn and cleared by closeMain. The helpers resume Main through it, as coming back
     * from another screen does.
     */
    static ActivityController<MainActivity> mainController;

    @Before
    public void resetStatics() {
        // MainActivity reads these statics on resume, and the wizard reads the chosen hour. Values
        // left from an earlier test would jump to My turns or reuse an old hour.
        MainActivity.goToTurns = false;
        MainActivity.lastTurnTrackingNumber = null;
        MainActivity.continueToGetTurn = false;
        EnterTurnInfoFragment.calendarHour = null;
    }

    @After
    public void closeMain() {
        // MainActivity.onDestroy clears the app's statics, as leaving the app does.
        if (mainController != null) mainController.pause().stop().destroy();
        mainController = null;
    }

    // ----- ** *** The user's way through the app *** ** -----

    /** User 101 signed in: splash (as after the sign-in) loads the data and starts MainActivity. */
    static MainActivity signIn() {
        SharedPreferences.Editor prefs = RuntimeEnvironment.getApplication().getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).edit();
        // Same as AccountTest.openSignedIn's preferences, with getTurn also set.
        prefs.putInt("UserId", 101).putBoolean("FirstRun", false).putInt("getTurn", 1);
        for (int i = 1; i <= 8; i++) prefs.putBoolean("guide" + i, true);
        prefs.commit();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Waits for the splash to queue its intent, then builds Main from that same intent under a
        // controller so its lifecycle can be driven.
        idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null, 30);
        mainController = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        return mainController.get();
    }

    /** Back on Main (from whatever screen was on top), taps the Home row of the doctor. */
    static DoctorProfileActivity openProfile(MainActivity main, String doctor) {
        // Pause and resume bring Main back as if returning from the wizard. Index 4 selects the
        // tab that holds home_recycler_view.
        mainController.pause().resume();
        main.getBottomBar().setSelectedIndex(4, true);
        RecyclerView list = main.findViewById(R.id.home_recycler_view);
        idleUntil(() -> list.isShown() && list.getAdapter() != null && list.getAdapter().getItemCount() > 0, 20);
        View row = findRow(list, doctor);
        row.findViewById(R.id.item_card).performClick();
        DoctorProfileActivity profile = follow(main, DoctorProfileActivity.class);
        // The profile counts as loaded once its first-turn text appears.
        idleUntil(() -> screenText(profile).contains("اولین نوبت"), 10);
        return profile;
    }

    /** The row of a list that shows the text, scrolled into view. */
    static View findRow(RecyclerView list, String text) {
        // Scrolls to each position and idles 100 ms so the RecyclerView binds a holder, then
        // checks its text. On a miss, a second pass collects every row's text for the error.
        for (int p = 0; p < list.getAdapter().getItemCount(); p++) {
            list.scrollToPosition(p);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(p);
            if (holder != null && viewText(holder.itemView).contains(text)) return holder.itemView;
        }
        StringBuilder rows = new StringBuilder();
        for (int p = 0; p < list.getAdapter().getItemCount(); p++) {
            list.scrollToPosition(p);
            idleUntil(() -> true, 1);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(p);
            rows.append(p).append(": ").append(holder == null ? null : viewText(holder.itemView).replace("\n", " ")).append("\n");
        }
        throw new AssertionError("no row with " + text + "\n" + rows);
    }

    /**
     * The next activity the app started, as next() builds it. Robolectric keeps one queue of started intents for the
     * whole app: the map tab's location-permission request can sit in it and is passed over.
     */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        return next(skipPermissionRequests(from), type);
    }

    static Activity skipPermissionRequests(Activity from) {
        Intent queued;
        // Same skipping as AccountTest.started, but returns the activity so it can be chained into
        // next() or shadowOf().
        while ((queued = shadowOf(from).peekNextStartedActivity()) != null
                && "android.content.pm.action.REQUEST_PERMISSIONS".equals(queued.getAction()))
            shadowOf(from).getNextStartedActivity();
        return from;
    }

    /** Next on the profile: the wizard, with the free hours of the first free day shown. */
    static ActivityController<TurnsGivingActivity> startWizard(Activity from) {
        // Builds the wizard from the intent the profile or Main queued, after dropping permission
        // requests ahead of it.
        ActivityController<TurnsGivingActivity> wizard = Robolectric.buildActivity(TurnsGivingActivity.class,
                shadowOf(skipPermissionRequests(from)).getNextStartedActivity()).setup();
        // The wizard is ready once the hours list has an adapter and at least one bound row.
        idleUntil(() -> hours(wizard.get()).getAdapter() != null && hours(wizard.get()).getChildCount() > 0, 20);
        return wizard;
    }

    static RecyclerView hours(TurnsGivingActivity wizard) {
        return wizard.findViewById(R.id.recycler_view_calendar_hour);
    }

    /** Taps the first free hour and returns its label. */
    static String pickFirstHour(TurnsGivingActivity wizard) {
        // Position 0 must be bound, which startWizard's wait ensures. The label is returned so the
        // preview and the card can be matched against it.
        View hour = hours(wizard).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.hour_text);
        hour.performClick();
        return ((android.widget.TextView) hour).getText().toString();
    }

    /** Next at step 0 opens the rules; accepting them moves on to the patient step. */
    static void acceptRules(TurnsGivingActivity wizard) {
        wizard.findViewById(R.id.next).performClick();
        Dialog rules = ShadowDialog.getLatestDialog();
        assertTrue(rules instanceof ShowRulesDialog);
        // Only a dialog whose text holds the 15-minute rule counts; its own Next accepts the
        // rules.
        assertTrue(viewText(rules.getWindow().getDecorView()).contains("15 دقیقه"));
        rules.findViewById(R.id.next).performClick();
        idleUntil(() -> wizard.getStep() == 1 && screenText(wizard).contains("نوبت برای چه کسی است"), 10);
    }

    /** The patient step as prefilled ("me"): tick the rules box, Next, then the preview. */
    static void patientNext(TurnsGivingActivity wizard) {
        ((CheckBox) wizard.findViewById(R.id.checkBox)).setChecked(true);
        wizard.findViewById(R.id.next).performClick();
        idleUntil(() -> wizard.getStep() == 2, 10);
    }

    /** Next on the preview: saveTurn; waits for a new success dialog or the wizard closing. */
    static void register(TurnsGivingActivity wizard) {
        // Remembering the previous dialog keeps an earlier booking's success dialog from counting.
        // Finishing the wizard also ends the wait, which is how refusals like the limit or an
        // expired hold show.
        Dialog before = ShadowDialog.getLatestDialog();
        wizard.findViewById(R.id.next).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof SuccessDialog && ShadowDialog.getLatestDialog() != before
                || wizard.isFinishing(), 20);
    }

    /** OK on the success dialog: the wizard closes and Main, resumed, opens My turns; returns the tracking number. */
    static String confirmSuccess(TurnsGivingActivity wizard) {
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        idleUntil(wizard::isFinishing, 5);
        // The app sets this static when it shows success. The pause/resume then lets Main act on
        // goToTurns and open My turns.
        String tracking = MainActivity.lastTurnTrackingNumber;
        mainController.pause().resume();
        return tracking;
    }

    /** Books the first free hour of the doctor for the user; returns the tracking number (Main is on My turns). */
    static String book(MainActivity main, String doctor) {
        DoctorProfileActivity profile = openProfile(main, doctor);
        profile.findViewById(R.id.next).performClick();
        TurnsGivingActivity wizard = startWizard(profile).get();
        pickFirstHour(wizard);
        acceptRules(wizard);
        patientNext(wizard);
        register(wizard);
        // Fails with every toast of the test as its message if no success dialog appeared.
        assertTrue(toasts(), ShadowDialog.getLatestDialog() instanceof SuccessDialog);
        return confirmSuccess(wizard);
    }

    /** The texts of the app's toasts shown in this test. */
    static String toasts() {
        StringBuilder out = new StringBuilder();
        // Lists every toast shown since the test started, each followed by '|'.
        for (Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts())
            out.append(viewText(t.getView())).append('|');
        return out.toString();
    }

    /** The view of a My-turns page (tab 0 cancelled, 1 past, 2 future) after tapping its tab. */
    static RecyclerView turnsPage(MainActivity main, int tab, Class<? extends Fragment> type) {
        ((TabLayout) main.findViewById(R.id.tablayout)).getTabAt(tab).select();
        idleUntil(() -> true, 1);
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (type.isInstance(f) && f.getView() != null && f.getView().isAttachedToWindow())
                return f.getView().findViewById(R.id.recycler_view);
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /** Waits until the page lists the text (My turns reloads from clientTurns). */
    static View turnCard(MainActivity main, int tab, Class<? extends Fragment> type, String text) {
        idleUntil(() -> {
            RecyclerView page = turnsPage(main, tab, type);
            // Because && binds tighter than ||, the check passes when the adapter is set and the
            // text is on screen, or when a scroll finds the row. The page is looked up again on
            // each poll.
            return page.getAdapter() != null && viewText(page).contains(text) || hasRow(page, text);
        }, 20);
        return findRow(turnsPage(main, tab, type), text);
    }

    private static boolean hasRow(RecyclerView page, String text) {
        try {
            // findRow throws when the text is missing; this turns that into false so it can be
            // polled.
            return page.getAdapter() != null && findRow(page, text) != null;
        } catch (AssertionError e) {
            return false;
        }
    }

    // ----- ** *** J19 book *** ** -----

    @Test
    public void bookFromProfileShowsTheNewTurnInMyTurns() {
        MainActivity main = signIn();
        DoctorProfileActivity profile = openProfile(main, SARA);
        profile.findViewById(R.id.next).performClick();
        TurnsGivingActivity wizard = startWizard(profile).get();
        String step0 = screenText(wizard);
        assertTrue(step0, step0.contains("نوع نوبت") && step0.contains("ویزیت حضوری") && step0.contains("انتخاب ماه"));
        // Step 0 must name one of the twelve calendar months.
        assertTrue(step0, step0.matches("(?s).*(فروردین|اردیبهشت|خرداد|تیر|مرداد|شهریور|مهر|آبان|آذر|دی|بهمن|اسفند).*"));
        String hour = pickFirstHour(wizard);
        acceptRules(wizard);
        patientNext(wizard);
        String preview = screenText(wizard);
        assertTrue(preview, preview.contains("دکتر " + SARA) && preview.contains(hour) && preview.contains("علی رضایی")
                && preview.contains("0012345679") && preview.contains("ثبت نوبت"));
        register(wizard);
        Dialog success = ShadowDialog.getLatestDialog();
        assertTrue(viewText(success.getWindow().getDecorView()).contains("نوبت شما با موفقیت ثبت شد"));
        String tracking = confirmSuccess(wizard);

        // Index 2 is My turns, where confirmSuccess leaves Main.
        assertEquals(2, main.getBottomBar().getSelectedIndex());
        View card = turnCard(main, 2, TakenTurnsFragment.class, tracking);
        // Only the first word of the hour label is expected on the card.
        assertTrue(viewText(card).contains(SARA) && viewText(card).contains(hour.split(" ")[0]));
    }

    // ----- ** *** J19 online payment; J22 a paid turn cannot be cancelled *** ** -----

    @Test
    public void paymentDoctorOpensThePaymentPageAndThePaidTurnCannotBeCancelled() {
        MainActivity main = signIn();
        DoctorProfileActivity profile = openProfile(main, REZA);
        profile.findViewById(R.id.next).performClick();
        ActivityController<TurnsGivingActivity> controller = startWizard(profile);
        TurnsGivingActivity wizard = controller.get();
        // Only a doctor with online payment shows the payment view at step 0.
        assertEquals(View.VISIBLE, wizard.findViewById(R.id.payment).getVisibility());
        pickFirstHour(wizard);
        acceptRules(wizard);
        patientNext(wizard);
        assertTrue(screenText(wizard).contains("پرداخت و ثبت"));
        wizard.findViewById(R.id.next).performClick();
        // Next on the preview opens the payment page in the browser with a VIEW intent; the wait
        // skips permission requests.
        idleUntil(() -> shadowOf(skipPermissionRequests(wizard)).peekNextStartedActivity() != null, 15);
        Intent page = shadowOf(wizard).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        Uri url = page.getData();
        // The page's id query parameter is the one the server's markPaid takes.
        assertTrue(url.toString(), url.getPath().endsWith("sendToPayment"));

        // back from the browser without paying: the turn waits
        controller.pause().resume();
        assertTrue(toasts(), idleUntil(() -> toasts().contains("تراکنش ناموفق"), 10));
        assertFalse(wizard.isFinishing());

        // After markPaid, the next resume finds the payment, finishes the wizard and shows the
        // success toast.
        assertTrue(server.markPaid(Long.parseLong(url.getQueryParameter("id"))));
        controller.pause().resume();
        idleUntil(wizard::isFinishing, 10);
        assertTrue(toasts().contains("نوبت شما با موفقیت ثبت شد"));
        mainController.pause().resume();

        // the paid turn is in the future tab; cancelling it is refused
        View card = turnCard(main, 2, TakenTurnsFragment.class, REZA);
        // ll4 is the card's cancel action, and yes confirms it. The server refuses it for a paid
        // turn.
        card.findViewById(R.id.ll4).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        idleUntil(() -> toasts().contains("به علت انجام پرداخت قابل حذف نمی باشد"), 10);
        assertTrue(toasts(), toasts().contains("به علت انجام پرداخت قابل حذف نمی باشد"));
    }

    // ----- ** *** J19 the server's "limit" and "time over" *** ** -----

    @Test
    public void limitAndTimeOverShowTheirMessages() {
        MainActivity main = signIn();
        // the clinic takes 2 future turns a user; the one after that is refused
        for (int i = 0; i < 3 && !toasts().contains("حداکثر تعداد نوبت"); i++) {
            DoctorProfileActivity profile = openProfile(main, MEHR);
            profile.findViewById(R.id.next).performClick();
            TurnsGivingActivity wizard = startWizard(profile).get();
            pickFirstHour(wizard);
            acceptRules(wizard);
            patientNext(wizard);
            register(wizard);
            // A refused booking closes the wizard without a success dialog, so confirmSuccess runs
            // only while it is still open.
            if (!wizard.isFinishing()) confirmSuccess(wizard);
        }
        assertTrue(toasts(), toasts().contains("شما حداکثر تعداد نوبت قابل دریافت از این دکتر را گرفته اید"));

        // the held hour runs out while the user is on the preview
        DoctorProfileActivity profile = openProfile(main, SARA);
        profile.findViewById(R.id.next).performClick();
        TurnsGivingActivity wizard = startWizard(profile).get();
        pickFirstHour(wizard);
        acceptRules(wizard);
        patientNext(wizard);
        // the hold (initialTmpTurn) must be on the server before it runs out
        assertTrue(idleUntil(() -> (long) MapTabTest.field(wizard, "tmpId") != 0, 10));
        server.expireHolds();
        register(wizard);
        // The expired hold closes the wizard with the time-over toast instead of a success dialog.
        assertTrue(wizard.isFinishing());
        assertTrue(toasts(), toasts().contains("متاسفانه زمان دریافت نوبت به اتمام رسیده"));
    }

    // ----- ** *** Rules of the wizard *** ** -----

    @Test
    public void wizardRefusesNextWithoutAnHourOrThePatientsFields() {
        MainActivity main = signIn();
        DoctorProfileActivity profile = openProfile(main, SARA);
        profile.findViewById(R.id.next).performClick();
        TurnsGivingActivity wizard = startWizard(profile).get();
        // Next with no hour chosen gives a toast and stays at step 0.
        wizard.findViewById(R.id.next).performClick();
        assertTrue(toasts().contains("ساعت مورد نظر را انتخاب کنید"));
        assertEquals(0, wizard.getStep());

        pickFirstHour(wizard);
        acceptRules(wizard);
        // Next with the rules box unticked is refused.
        wizard.findViewById(R.id.next).performClick();
        assertTrue(toasts().contains("برای دریافت نوبت باید قوانین نوبت دهی را تایید کنید"));

        // another person: the fields are emptied and must be typed
        wizard.findViewById(R.id.person).performClick();
        ((CheckBox) wizard.findViewById(R.id.checkBox)).setChecked(true);
        wizard.findViewById(R.id.next).performClick();
        assertTrue(toasts().contains("وارد کردن کد ملی و تلفن همراه اجباری است"));
        ((EditText) wizard.findViewById(R.id.edit_text1)).setText("0012345670");
        ((EditText) wizard.findViewById(R.id.edit_text2)).setText("09120000000");
        wizard.findViewById(R.id.next).performClick();
        // The first national code is rejected as invalid. The second passes, and then the empty
        // names are refused while the wizard stays at step 1.
        assertTrue(toasts().contains("کد ملی وارد شده اشتباه است"));
        ((EditText) wizard.findViewById(R.id.edit_text1)).setText("0123456789");
        wizard.findViewById(R.id.next).performClick();
        assertTrue(toasts().contains("لطفا نام و نام خانوادگی رو به درستی وارد کنید"));
        assertEquals(1, wizard.getStep());

        ((EditText) wizard.findViewById(R.id.edit_text3)).setText("مریم");
        ((EditText) wizard.findViewById(R.id.edit_text4)).setText("احمدی");
        wizard.findViewById(R.id.next).performClick();
        idleUntil(() -> wizard.getStep() == 2, 5);
        assertTrue(screenText(wizard).contains("مریم احمدی"));
    }

    @Test
    public void nextWaitsForTheRulesTheServerFailedToSend() {
        MainActivity main = signIn();
        DoctorProfileActivity profile = openProfile(main, SARA);
        // Makes the server fail the next clientTurnSetting request. Without the rules, Next at
        // step 0 gives a wait toast instead of opening the dialog.
        server.failNext("clientTurnSetting");
        profile.findViewById(R.id.next).performClick();
        TurnsGivingActivity wizard = startWizard(profile).get();
        pickFirstHour(wizard);
        wizard.findViewById(R.id.next).performClick();
        assertTrue(toasts(), toasts().contains("لطفا کمی صبر کنید"));
        assertEquals(0, wizard.getStep());
    }

    @Test
    public void anHourBookedOnceIsNoLongerOffered() {
        MainActivity main = signIn();
        DoctorProfileActivity profile = openProfile(main, SARA);
        profile.findViewById(R.id.next).performClick();
        TurnsGivingActivity wizard = startWizard(profile).get();
        pickFirstHour(wizard);
        // The chosen hour's timestamp, kept to compare with the next wizard's first free hour.
        long booked = EnterTurnInfoFragment.calendarHour.getTimestamp();
        acceptRules(wizard);
        patientNext(wizard);
        register(wizard);
        confirmSuccess(wizard);

        profile = openProfile(main, SARA);
        profile.findViewById(R.id.next).performClick();
        wizard = startWizard(profile).get();
        pickFirstHour(wizard);
        assertNotEquals(booked, EnterTurnInfoFragment.calendarHour.getTimestamp());
        // The booked hour is gone, so the first offered hour is now a later one.
        assertTrue(EnterTurnInfoFragment.calendarHour.getTimestamp() > booked);
    }

    @Test
    public void theChosenDayAndHourStayChosenWhenTheirCellsAreReused() {
        MainActivity main = signIn();
        DoctorProfileActivity profile = openProfile(main, SARA);
        profile.findViewById(R.id.next).performClick();
        TurnsGivingActivity wizard = startWizard(profile).get();
        RecyclerView days = wizard.findViewById(R.id.recycler_view_calendar);
        // Kept to detect by identity that tapping another day loaded a new hours adapter.
        RecyclerView.Adapter<?> firstDaysHours = hours(wizard).getAdapter();
        days.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.day_text).performClick();
        // More than one hour row is needed, because position 1 is bound below.
        assertTrue(idleUntil(() -> hours(wizard).getAdapter() != firstDaysHours && hours(wizard).getChildCount() > 1, 20));
        // Reads the wizard's step fragment and its chosen day by reflection.
        Object step = MapTabTest.field(wizard, "enterTurnInfoFragment");
        Object secondDay = MapTabTest.field(step, "yearAndMonthAndDay");
        // the first day's cell bound again, as scrolling back to it does: the second day stays chosen
        days.getAdapter().bindViewHolder(days.findViewHolderForAdapterPosition(0), 0);
        assertEquals(secondDay, MapTabTest.field(step, "yearAndMonthAndDay"));

        // the chosen hour's cell reused for the next hour shows it unchosen
        pickFirstHour(wizard);
        RecyclerView.ViewHolder chosen = hours(wizard).findViewHolderForAdapterPosition(0);
        // Binding the chosen cell to position 1 must show that hour in the unchosen darkText
        // colour.
        hours(wizard).getAdapter().bindViewHolder(chosen, 1);
        assertEquals(wizard.getResources().getColor(R.color.darkText), ((TextView) chosen.itemView.findViewById(R.id.hour_text)).getCurrentTextColor());
    }

    // ----- ** *** J23 change a turn *** ** -----

    @Test
    public void changeATurnMovesItThroughTheWizard() {
        MainActivity main = signIn();
        String old = book(main, HOSSEIN);
        View card = turnCard(main, 2, TakenTurnsFragment.class, old);
        // ll3 is the card's change action. It makes Main, not a profile, start the wizard, so
        // startWizard reads Main's queue.
        card.findViewById(R.id.ll3).performClick();
        TurnsGivingActivity wizard = startWizard(main).get();
        pickFirstHour(wizard);
        acceptRules(wizard);
        patientNext(wizard);
        register(wizard);
        // A change ends with a success dialog carrying the moved message rather than the booking
        // one.
        idleUntil(() -> viewText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("نوبت با موفقیت جابجا شد"), 10);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        idleUntil(wizard::isFinishing, 5);

        // the tab, visited again, shows the old turn cancelled
        main.getBottomBar().setSelectedIndex(4, true);
        idleUntil(() -> true, 1);
        main.findViewById(R.id.tab_my_turn).performClick();
        View cancelled = turnCard(main, 0, CanceledTurnsFragment.class, old);
        assertTrue(viewText(cancelled).contains(HOSSEIN));
    }
}
