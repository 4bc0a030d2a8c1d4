/*
 * Robolectric tests that drive a signed-in MainActivity through the feedback form, phone and chat
 * support, the DrDr info page, the rate prompt, and the push "notify me" screen. They check
 * toasts, started intents, records the booking server stored, and analytics events. Each test
 * first runs AccountTest's reset, then opens the app through AccountTest.openSignedIn. It reads
 * results with the shared helpers started, toast, next and idleUntil. The default time zone is
 * captured per instance and restored after every test, because hourOfDay rewrites it to steer the
 * app's clock-dependent support hours.
 */
package client.drdr.ir.drdrclient.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.firebase.FirebaseApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Map;
import java.util.TimeZone;

import client.drdr.ir.drdrclient.AppTestBase;
import client.drdr.ir.drdrclient.R;
import client.drdr.ir.drdrclient.controllers.AppController;
import client.drdr.ir.drdrclient.ui.activities.BrowserActivity;
import client.drdr.ir.drdrclient.ui.activities.FeedbackActivity;
import client.drdr.ir.drdrclient.ui.activities.MainActivity;
import client.drdr.ir.drdrclient.ui.activities.NotifyToUserActivity;
import client.drdr.ir.drdrclient.ui.activities.SupportChatActivity;
import client.drdr.ir.drdrclient.ui.alertDialogs.CommentDialog;
import client.drdr.ir.drdrclient.ui.alertDialogs.NotifyToUserDialog;

import static client.drdr.ir.drdrclient.jobs.AccountTest.accountTab;
import static client.drdr.ir.drdrclient.jobs.AccountTest.openSignedIn;
import static client.drdr.ir.drdrclient.jobs.AccountTest.started;
import static client.drdr.ir.drdrclient.jobs.AccountTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J34 feedback, J35 support, J36 the DrDr page, J38 the rate prompt, J40 the application, analytics, push entry. */
@RunWith(RobolectricTestRunner.class)
public class AccountInfoTest extends AppTestBase {

    /**
     * Captured when JUnit builds the test instance, before the test body runs, so restoreZone puts
     * back the zone the test began with.
     */
    private final TimeZone zone = TimeZone.getDefault();

    /**
     * Runs AccountTest's reset on a throwaway instance: it grants permissions, registers the
     * analytics listener and clears statics. The events list it clears is static, so logged() here
     * sees only this test's events.
     */
    @Before
    public void freshApp() throws Exception {
        new AccountTest().freshApp();
    }

    @After
    public void restoreZone() {
        // Without this, a zone set by hourOfDay would carry over into every later test in the same
        // JVM.
        TimeZone.setDefault(zone);
    }

    /** Puts the device clock's hour of the day at {@code hour} by its time zone. */
    static void hourOfDay(int hour) {
        // The offset is the whole-hour gap between the wanted local hour and the current UTC hour.
        // For example, UTC 20 and hour 3 give -17, which is below -12, so it becomes +7, and UTC+7
        // reads 03. UTC 02 and hour 20 give 18, above 14, so it becomes -6. The minutes are
        // untouched, so the hour must not roll over before the app reads the clock.
        int offset = hour - ZonedDateTime.now(ZoneOffset.UTC).getHour();
        if (offset < -12) offset += 24;
        if (offset > 14) offset -= 24;
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(offset)));
    }

    private boolean logged(String event) {
        // Polls the list that AccountTest's measurement listener fills, giving up after 20
        // idleUntil units; the result is false if the event never arrives.
        return idleUntil(() -> AccountTest.events.contains(event), 20);
    }

    private static <T extends Activity> T startedFrom(MainActivity main, int viewId, Class<T> type) {
        // Taps a view on main-page fragment 0, the page the DrDr tab shows. started() passes over
        // queued permission requests, and next() then builds the activity that was started.
        main.getMainPageFragments().get(0).getView().findViewById(viewId).performClick();
        started(main);
        return next(main, type);
    }


    @Test
    public void feedbackTextReachesServerAndEmptyTextIsRefused() {
        MainActivity main = openSignedIn(101);
        main.findViewById(R.id.tab_drdr).performClick();
        FeedbackActivity feedback = startedFrom(main, R.id.ll5, FeedbackActivity.class);
        int before = server.feedbacks().size();

        // Tapping the bottom bar with the text empty must give the empty-text toast, send nothing
        // and keep the screen open.
        feedback.findViewById(R.id.bottomBar).performClick();
        assertEquals("لطفا متن بازخورد خود را وارد کنید", toast());
        // Only lets the looper run for one unit, so a wrongly sent request would reach the server
        // before the count is compared.
        idleUntil(() -> false, 1);
        assertEquals(before, server.feedbacks().size());
        assertFalse(feedback.isFinishing());

        ((EditText) feedback.findViewById(R.id.feedback)).setText("نوبت دهی بسیار راحت بود");
        feedback.findViewById(R.id.bottomBar).performClick();
        // A successful send closes the screen, so isFinishing marks that the server replied.
        assertTrue(idleUntil(feedback::isFinishing, 10));
        assertEquals("نظر شما با موفقیت ثبت شد از شما ممنونیم :)", toast());
        // The newest stored feedback is this one. String.valueOf makes the user id check
        // independent of whether the server kept it as a number or as text.
        Map<String, Object> stored = server.feedbacks().get(server.feedbacks().size() - 1);
        assertEquals("نوبت دهی بسیار راحت بود", stored.get("text"));
        assertEquals("101", String.valueOf(stored.get("userApp")));
    }

    @Test
    public void supportPhoneInItsHoursAndOnlineChat() {
        MainActivity main = openSignedIn(101);
        // the account page dials at any hour
        accountTab(main).findViewById(R.id.support).performClick();
        // The account tab's support button dials at any hour. Popping its intent afterwards keeps
        // the queue clear for the later started() calls.
        assertEquals("tel:02100000000", started(main).getDataString());
        shadowOf(main).getNextStartedActivity();

        // At 03 local time, outside the shown hours, the label shows the hours and tapping call
        // starts nothing.
        hourOfDay(3);
        main.findViewById(R.id.tab_drdr).performClick();
        TextView callText = main.getMainPageFragments().get(0).getView().findViewById(R.id.call_text);
        assertEquals("از 9 صبح تا 9 شب", callText.getText().toString());
        main.getMainPageFragments().get(0).getView().findViewById(R.id.call).performClick();
        assertNull(started(main));

        hourOfDay(12);
        main.findViewById(R.id.tab_home).performClick();
        // Leaving the tab and coming back re-renders the page so it reads the clock again. The
        // held callText reference still gets updated, so the same view is reused.
        main.findViewById(R.id.tab_drdr).performClick();
        assertEquals("تماس بگیرید", callText.getText().toString());
        main.getMainPageFragments().get(0).getView().findViewById(R.id.call).performClick();
        Intent dial = started(main);
        shadowOf(main).getNextStartedActivity();
        // Inside the hours, the tap opens the dialer with the support number rather than calling
        // it directly.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02100000000", dial.getDataString());
        assertTrue(logged("PhoneSupport"));

        SupportChatActivity chat = startedFrom(main, R.id.chat, SupportChatActivity.class);
        assertTrue(screenText(chat).contains("پشتیبانی آنلاین"));
        assertTrue(logged("OnlineSupport"));
    }

    @Test
    public void drdrPageOpensItsPagesSharesTheAppAndShowsTheVersion() {
        MainActivity main = openSignedIn(101);
        main.findViewById(R.id.tab_drdr).performClick();
        // Reads the fragment's private drDrData field by reflection. The page is only checked once
        // the server's data has arrived, because the version text is checked right after.
        assertTrue(idleUntil(() -> MapTabTest.field(main.getMainPageFragments().get(0), "drDrData") != null, 10));
        assertTrue(viewText(main.getMainPageFragments().get(0).getView()).contains("نسخه اپلیکیشن 1.0"));

        // Each row holds the view id (as text, so one String[][] holds all three values), the
        // title the browser screen must show, and the prefix of the URL its WebView must load.
        String[][] pages = {
                {String.valueOf(R.id.ll1), "درباره ما", "http://www.clinic-app.example/about-us"},
                {String.valueOf(R.id.ll2), "پرسش های متداول", "http://www.clinic-app.example/faq"},
                {String.valueOf(R.id.question), "پرسش و پاسخ پزشکی", "http://clinic-app.example/mag/health-medical-questions-answers/"},
                {String.valueOf(R.id.ll3), "راهنمای دریافت نوبت", "http://clinic-app.example/%D8%B1"},
                {String.valueOf(R.id.mag), "مجله سلامت", "http://clinic-app.example/mag?"}};
        for (String[] page : pages) {
            BrowserActivity browser = startedFrom(main, Integer.parseInt(page[0]), BrowserActivity.class);
            assertTrue(screenText(browser).contains(page[1]));
            // startsWith allows any query or suffix the app appends. The page title is the failure
            // message.
            assertTrue(page[1], shadowOf(browser.<android.webkit.WebView>findViewById(R.id.web_view)).getLastLoadedUrl().startsWith(page[2]));
        }
        assertTrue(logged("ClickOnAboutUs"));
        assertTrue(logged("ClickOnMag"));

        main.getMainPageFragments().get(0).getView().findViewById(R.id.ll4).performClick();
        // The share tap starts a chooser, and the actual share intent travels inside it as
        // EXTRA_INTENT.
        Intent share = started(main).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("نرم افزار نوبت دهی آنلاین پزشکان\nآدرس وب سایت : www.clinic-app.example", share.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(logged("ClickOnShareApp"));
    }

    @Test
    public void ratePromptOnTheLaunchAndBookingCountsTheCodeUses() {
        // The stored launch counter is preset so that this launch is the one the app prompts on;
        // the next launch must not prompt.
        RuntimeEnvironment.getApplication().getSharedPreferences("PREFERENCE", 0).edit().putInt("enterAppNumber", 3).commit();
        MainActivity main = openSignedIn(101);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt instanceof CommentDialog && prompt.isShowing());
        prompt.findViewById(R.id.yes).performClick();
        // Accepting the prompt opens the store details page for the app's own package.
        assertEquals("market://details?id=" + main.getPackageName(), started(main).getDataString());

        // the next launch (count 4) asks nothing
        main = openSignedIn(101);
        // getLatestDialog can still return the earlier, dismissed dialog, so both its type and
        // whether it is showing are checked.
        assertFalse(ShadowDialog.getLatestDialog() instanceof CommentDialog && ShadowDialog.getLatestDialog().isShowing());

        // back from a booking (first booking: count 0), 2 s later
        MainActivity.goToTurns = true;
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() instanceof CommentDialog && ShadowDialog.getLatestDialog().isShowing(), 4));
    }

    @Test
    public void applicationAnalyticsPushAndNotifyScreen() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppController);
        // Exactly one FirebaseApp shows the application initialised Firebase once.
        assertEquals(1, FirebaseApp.getApps(RuntimeEnvironment.getApplication()).size());
        MainActivity main = openSignedIn(101);
        // Any log under this tag shows the push library was set up during launch.
        assertTrue(ShadowLog.getLogsForTag("Pushe").size() > 0);

        // a push's "open activity" action with a doctor id
        NotifyToUserActivity notify = Robolectric.buildActivity(NotifyToUserActivity.class,
                new Intent(main, NotifyToUserActivity.class).putExtra("doctor_id", 9)).setup().get();
        notify.findViewById(R.id.notif).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof NotifyToUserDialog);
        // The dialog is prefilled with the signed-in user's mobile. One option box must be ticked
        // before the request is sent.
        assertEquals("09121234567", ((TextView) dialog.findViewById(R.id.mobile)).getText().toString());
        ((CheckBox) dialog.findViewById(R.id.c1)).setChecked(true);
        dialog.findViewById(R.id.req).performClick();
        // The dialog closes only once the server accepts the request. The toast text is the
        // failure message.
        assertTrue(idleUntil(() -> !dialog.isShowing(), 10));
        assertTrue(toast(), toast().startsWith("اطلاع رسانی از نوبت دار شدن این پزشک برای شما ثبت"));
    }
}
