/*
 * Robolectric tests for the Account tab: showing and refreshing the user, editing province and
 * city, logging out, and a failed refresh. They also hold static helpers that AccountInfoTest
 * imports. freshApp must run before each test: it grants permissions, hooks a listener into
 * analytics, and nulls the static app state so the splash loads everything anew. openSignedIn
 * writes the signed-in preferences and goes through the splash to MainActivity; started,
 * accountTab and toast read the results. send and newUser call the booking server directly with
 * the app's own request class to register users.
 */
package client.drdr.ir.drdrclient.jobs;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.google.android.gms.measurement.api.AppMeasurementSdk;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import bookingserver.BookingServer;
import client.drdr.ir.drdrclient.AppTestBase;
import client.drdr.ir.drdrclient.R;
import client.drdr.ir.drdrclient.configs.Configs;
import client.drdr.ir.drdrclient.controllers.AppController;
import client.drdr.ir.drdrclient.controllers.AppPreferencesHelper;
import client.drdr.ir.drdrclient.controllers.MosiReq;
import client.drdr.ir.drdrclient.models.Client;
import client.drdr.ir.drdrclient.ui.activities.EnterActivity;
import client.drdr.ir.drdrclient.ui.activities.IntroActivity;
import client.drdr.ir.drdrclient.ui.activities.MainActivity;
import client.drdr.ir.drdrclient.ui.activities.SplashScreenActivity;
import client.drdr.ir.drdrclient.ui.alertDialogs.EditUserInfoDialog;
import client.drdr.ir.drdrclient.ui.alertDialogs.LogOutDialog;
import client.drdr.ir.drdrclient.ui.alertDialogs.SelectItemDialog;
import client.drdr.ir.drdrclient.ui.fragments.mainPageFragments.HomeFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J29 account page, J30 edit details, J31 log out: from the Account tab of a signed-in MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTestBase {

    /** The analytics events the app logged (Firebase analytics' own event listener). */
    static final List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void freshApp() throws Exception {
        // the normal permissions a device grants at install; Firebase analytics records events only with them
        Application app = RuntimeEnvironment.getApplication();
        // These are normal permissions a device grants at install, which Robolectric does not
        // grant by default.
        shadowOf(app).grantPermissions("android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE", "android.permission.WAKE_LOCK");
        events.clear();
        AppMeasurementSdk.getInstance(app).registerOnMeasurementEventListener((origin, name, params, time) -> events.add(name));
        // Drops the AppController singleton and the statics an earlier test left. The next
        // getInstance builds a new controller, and the splash must load the client and location
        // again.
        AppController.mInstance = null;
        MainActivity.client = null;
        HomeFragment.province = null;
        HomeFragment.city = null;
    }

    /** The app as it opens for a signed-in user: the stored id, tour seen, through the splash screen to MainActivity. */
    static MainActivity openSignedIn(int userId) {
        // Stores UserId and sets FirstRun to false. It also marks guide1 to guide8 as seen, so no
        // tour overlay covers the views the tests tap.
        SharedPreferences.Editor e = RuntimeEnvironment.getApplication().getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE)
                .edit().putInt("UserId", userId).putBoolean("FirstRun", false);
        for (int i = 1; i <= 8; i++) e.putBoolean("guide" + i, true);
        e.commit();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertTrue(idleUntil(() -> started(splash) != null, 30));
        MainActivity main = next(splash, MainActivity.class);
        // Waits for the home page to know its city. The result is not asserted, so a slow load
        // just lets the test go on.
        idleUntil(() -> HomeFragment.city != null && !HomeFragment.city.isEmpty(), 10);
        return main;
    }

    /** The next intent the activity started, past the location-permission requests the map page makes. */
    static android.content.Intent started(Activity activity) {
        android.content.Intent i;
        // Discards only permission-request intents at the head of the queue. The returned intent
        // stays queued, so callers pop it themselves when the queue must be clean. The result is
        // null when nothing else was started.
        while ((i = shadowOf(activity).peekNextStartedActivity()) != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(i.getAction()))
            shadowOf(activity).getNextStartedActivity();
        return i;
    }

    static View accountTab(MainActivity main) {
        main.findViewById(R.id.tab_account).performClick();
        View page = main.getAccountFragment().getView();
        // MainActivity.client must already be set. The page counts as loaded once it shows the
        // client's mobile.
        idleUntil(() -> viewText(page).contains(MainActivity.client.getMobile()), 10);
        return page;
    }

    static String toast() {
        // Reads the app's custom toast layout. It throws if no toast has been shown yet.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text_in_my_toast)).getText().toString();
    }

    /** Sends one request with the app's own protocol class and waits for the reply text ("error" on failure). */
    static String send(int method, String url, String body) {
        // A one-element array lets the listener lambdas write the reply. It stays null if nothing
        // arrives within the wait.
        String[] reply = new String[1];
        // The anonymous subclass sends the body through Configs.EN and decodes the reply with
        // Configs.getResponseClear. Any error turns into the text "error". A null body, as for
        // GET, sends no body.
        MosiReq req = new MosiReq(method, url, r -> reply[0] = Configs.getResponseClear(r), err -> reply[0] = "error") {
            @Override
            public byte[] getBody() {
                return body == null ? null : Configs.EN(body).getBytes();
            }
        };
        AppController.getInstance(RuntimeEnvironment.getApplication()).addToRequestQueue(req);
        idleUntil(() -> reply[0] != null, 10);
        return reply[0];
    }

    /** A new user of Tehran (province 7, city 117), registered as the sign-up steps do; returns the id. */
    static int newUser(String first, String last) throws Exception {
        // Builds seven digits from the clock. The remainder mod 10,000,000 plus 10,000,000 lies
        // between 10000000 and 19999999, and dropping the leading 1 keeps leading zeros. For
        // example, a remainder of 42 gives 10000042, which becomes "0000042". This makes a
        // 10-digit code and an 11-digit mobile.
        String n = String.valueOf(System.nanoTime() % 10000000L + 10000000L).substring(1);
        String code = "771" + n, mobile = "0935" + n;
        // The first join call sends only the code, the mobile and level1, and the server answers
        // with the new id.
        String id = new JSONObject(send(Request.Method.POST, Configs.clientJoin, new JSONObject()
                .put("national_code", code).put("mobile", mobile).put("level1", "1").toString()))
                .getJSONObject("response").getString("id");
        // Verifies the mobile with the SMS code the server recorded for it.
        send(Request.Method.GET, Configs.clientVerifyNumber + "/" + id + "?registerCode=" + server.lastSmsCode(mobile), null);
        // The second join call completes the profile, including the province and city ids.
        send(Request.Method.POST, Configs.clientJoin, new JSONObject().put("national_code", code).put("mobile", mobile)
                .put("first_name", first).put("last_name", last).put("password", "secret1").put("repeat_password", "secret1")
                .put("id", id).put("province_id", "7").put("city_id", "117").toString());
        // Clears the controller used for these calls, so the app start that follows builds its
        // own.
        AppController.mInstance = null;
        return Integer.parseInt(id);
    }

    static void tapRow(Dialog dialog, String title) {
        RecyclerView list = dialog.findViewById(R.id.search_recycler_view);
        // Lets the list lay out before reading it. Only rows attached on screen are searched, and
        // a miss fails with the visible texts.
        idleUntil(() -> false, 1);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.title_text)).getText().toString().equals(title)) {
                row.findViewById(R.id.item_card).performClick();
                return;
            }
        }
        throw new AssertionError(title + " not in " + viewText(list));
    }

    @Test
    public void accountPageShowsSignedInUserAndRefreshesOnLaterVisits() throws Exception {
        MainActivity main = openSignedIn(101);
        // Kept to detect the tab's refresh by object identity, since the refreshed client is a new
        // object.
        Client fromSplash = MainActivity.client;
        View page = accountTab(main);
        // a visit of the tab asks the server again (clientInfo) and shows its answer
        assertTrue(idleUntil(() -> MainActivity.client != fromSplash, 10));
        assertEquals("0012345679", MainActivity.client.getNational_code());
        String text = viewText(page);
        assertTrue(text, text.contains("علی رضایی") && text.contains("0012345679") && text.contains("09121234567") && text.contains("تهران"));
    }

    @Test
    public void editDetailsChangesProvinceAndCityFoundBySearch() throws Exception {
        int id = newUser("سارا", "کریمی");
        MainActivity main = openSignedIn(id);
        View page = accountTab(main);
        for (int visit = 0; visit < 9; visit++) {      // F13: the page keeps refreshing on later visits
            // Each round leaves the Account tab and comes back. accountTab waits for the mobile
            // every time.
            main.findViewById(R.id.tab_drdr).performClick();
            accountTab(main);
        }
        page.findViewById(R.id.edit_account).performClick();
        idleUntil(() -> false, 1);
        Dialog edit = ShadowDialog.getLatestDialog();
        assertTrue(edit instanceof EditUserInfoDialog);
        assertEquals("تهران , تهران", ((TextView) edit.findViewById(R.id.edit5)).getText().toString());

        // The same SelectItemDialog first lists provinces and, once one is picked, switches its
        // title and rows to that province's cities.
        edit.findViewById(R.id.edit5).performClick();
        idleUntil(() -> false, 1);
        Dialog select = ShadowDialog.getLatestDialog();
        assertTrue(select instanceof SelectItemDialog);
        tapRow(select, "اصفهان");
        assertEquals("انتخاب شهر", ((TextView) select.findViewById(R.id.alert_title)).getText().toString());
        // F12: a city found by the search box is picked through the adapter that knows the edit dialog
        ((EditText) select.findViewById(R.id.edit_text)).setText("کاش");
        tapRow(select, "کاشان");
        // The field shows the province, then " , ", then the city.
        assertEquals("اصفهان , کاشان", ((TextView) edit.findViewById(R.id.edit5)).getText().toString());

        edit.findViewById(R.id.yes).performClick();
        assertTrue(idleUntil(() -> !edit.isShowing(), 10));
        assertEquals("اطلاعات با موفقیت ویرایش شد", toast());
        // Waits first and then asserts, so a failure prints the page text.
        idleUntil(() -> viewText(page).contains("کاشان"), 5);
        assertTrue(viewText(page), viewText(page).contains("کاشان"));

        // the server kept it: a later visit reads it back
        Client edited = MainActivity.client;
        main.findViewById(R.id.tab_drdr).performClick();
        accountTab(main);
        assertTrue(idleUntil(() -> MainActivity.client != edited, 10));
        // The ids the server returns on the later refresh show it stored the new city and
        // province.
        assertEquals("61", MainActivity.client.getCity_id());
        assertEquals("4", MainActivity.client.getProvince_id());
        assertTrue(viewText(page).contains("کاشان"));
    }

    @Test
    public void logOutClearsStoredUserAndNextStartAsksAgain() {
        MainActivity main = openSignedIn(101);
        accountTab(main).findViewById(R.id.exit_account).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LogOutDialog);
        dialog.findViewById(R.id.yes).performClick();

        // -1 is what the preferences helper returns when no user id is stored.
        assertEquals(-1, AppPreferencesHelper.getInstance(main).getUserId());
        assertTrue(idleUntil(() -> events.contains("ExitAccount"), 20));
        assertTrue(main.isFinishing());
        EnterActivity enter = next(main, EnterActivity.class);
        assertTrue(screenText(enter), screenText(enter).contains("ورود / ثبت نام"));
        assertNoSplash(enter);

        // the next start of the app: launcher → enter screen, which stays (no stored user, no splash)
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        EnterActivity again = next(intro, EnterActivity.class);
        // One idle unit lets anything EnterActivity would start get queued before the check.
        idleUntil(() -> false, 1);
        assertNoSplash(again);
    }

    static void assertNoSplash(EnterActivity enter) {
        // Drains every queued intent. Implicit ones (null component) pass; any explicit intent to
        // SplashScreenActivity fails.
        for (android.content.Intent i; (i = shadowOf(enter).getNextStartedActivity()) != null; )
            assertTrue(i.toString(), i.getComponent() == null || !i.getComponent().getClassName().equals(SplashScreenActivity.class.getName()));
    }

    @Test
    public void failedProfileRefreshKeepsShownUser() {
        MainActivity main = openSignedIn(101);
        Client fromSplash = MainActivity.client;
        View page = accountTab(main);
        // the visit's own refresh lands first; the one after it is the one that fails
        idleUntil(() -> MainActivity.client != fromSplash, 10);
        Client shown = MainActivity.client;
        main.findViewById(R.id.tab_drdr).performClick();
        // The port comes from the app's configured URL, so the server is restarted where the app
        // expects it.
        int port = URI.create(Configs.city).getPort();
        boolean[] failed = new boolean[1];
        // REQUEST_FINISHED fires whether the request succeeded or failed, so this only marks that
        // the clientInfo call has ended.
        AppController.getInstance(main).getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED && request.getUrl().startsWith(Configs.clientInfo))
                failed[0] = true;
        });
        // Stops the server, so this visit's clientInfo request can only fail.
        server.stop();
        try {
            main.findViewById(R.id.tab_account).performClick();
            assertTrue(idleUntil(() -> failed[0], 10));
        } finally {
            // Runs in finally so the shared server field is live again even if the wait assertion
            // throws.
            server = BookingServer.start(port);
        }
        // The failed refresh must leave the same client object in place.
        assertSame(shown, MainActivity.client);
        String text = viewText(page);
        assertTrue(text, text.contains("علی رضایی") && text.contains("0012345679") && text.contains("09121234567"));
    }
}
