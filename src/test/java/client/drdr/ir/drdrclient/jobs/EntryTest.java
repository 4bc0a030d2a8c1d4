/*
 * Exercises the app's entry journeys end to end under Robolectric. Each test builds the starting
 * screen, taps views and types into fields as a user would, then follows the started intents from
 * screen to screen. While it does, it waits with idleUntil for answers to come back through the
 * app's own Volley queue. Accounts and bookmarks a test needs are made beforehand with send, which
 * posts encrypted bodies through MosiReq just as the app does, and newUser chains the server's
 * sign-up requests. Static fields of the activities carry the loaded lists and the signed-in
 * client between screens, so every test starts by clearing them and ends by destroying each main
 * screen opened through openMain.
 */
package client.drdr.ir.drdrclient.jobs;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;

import org.json.JSONObject;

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
import org.robolectric.shadows.ShadowToast;

import client.drdr.ir.drdrclient.AppTestBase;
import client.drdr.ir.drdrclient.R;
import client.drdr.ir.drdrclient.configs.Configs;
import client.drdr.ir.drdrclient.controllers.AppController;
import client.drdr.ir.drdrclient.controllers.MosiReq;
import client.drdr.ir.drdrclient.models.SelectItem;
import client.drdr.ir.drdrclient.ui.activities.EnterActivity;
import client.drdr.ir.drdrclient.ui.activities.IntroActivity;
import client.drdr.ir.drdrclient.ui.activities.MainActivity;
import client.drdr.ir.drdrclient.ui.activities.OfflineModeActivity;
import client.drdr.ir.drdrclient.ui.activities.SelectCityAndProvinceActivity;
import client.drdr.ir.drdrclient.ui.activities.SignInAndSignUpActivity;
import client.drdr.ir.drdrclient.ui.activities.SplashScreenActivity;
import client.drdr.ir.drdrclient.ui.alertDialogs.PermissionsDialog;
import client.drdr.ir.drdrclient.ui.fragments.mainPageFragments.HomeFragment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Jobs J1..J6 and the offline start: first run, entering as a guest, signing in, registering,
 * resetting the password and completing the home city, each from the screen where it starts.
 */
@RunWith(RobolectricTestRunner.class)
public class EntryTest extends AppTestBase {

    /**
     * One shared generator for the random national codes and mobile numbers, so each run makes new
     * accounts rather than reusing fixed ones.
     */
    private static final Random RANDOM = new Random();
    private static final List<ActivityController<MainActivity>> OPENED = new ArrayList<>();

    /** A phone where the user already granted what the app asks for, so no permission notice is in the way. */
    @Before
    public void grantPermissionsAndResetStatics() {
        // READ_PHONE_STATE is among the grants so the permission notice stays closed; the notice
        // test revokes it again for itself.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.INTERNET, Manifest.permission.WAKE_LOCK, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Building a new activity does not clear these static fields, so lists left by an earlier
        // test would make the waits below succeed before this test's own requests answered.
        EnterActivity.selectedProvince = null;
        EnterActivity.selectedCity = null;
        EnterActivity.province = null;
        EnterActivity.city = null;
        SignInAndSignUpActivity.selectedProvince = null;
        SignInAndSignUpActivity.selectedCity = null;
        SelectCityAndProvinceActivity.selectedProvince = null;
        SelectCityAndProvinceActivity.selectedCity = null;
        // Starting from null means the checks on MainActivity.client see only the user this test
        // signed in.
        MainActivity.client = null;
        HomeFragment.selectedProvince = null;
        HomeFragment.selectedCity = null;
    }

    /** Leaves the screens as the system does when the app closes. */
    @After
    public void leave() {
        closeScreens();
    }

    /** Destroys the main screens the helpers here opened: MainActivity.onDestroy resets the app's static state. */
    public static void closeScreens() {
        // Runs newest first, so the latest screen is torn down before the ones opened earlier.
        for (int i = OPENED.size() - 1; i >= 0; i--) {
            // A controller that cannot go through pause, stop and destroy throws; the error is
            // dropped so the remaining screens are still destroyed and the list still cleared.
            try {
                OPENED.get(i).pause().stop().destroy();
            } catch (RuntimeException ignored) {
            }
        }
        // Clearing keeps the next test from destroying these controllers a second time.
        OPENED.clear();
    }

    // ----- ** *** J1 first run *** ** -----

    @Test
    public void firstRunShowsFourSlidesThenDoneOpensEnterAndASecondStartSkipsThem() {
        // setup() takes the intro through create, start and resume, so its pager and buttons exist
        // for the checks below.
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // The condition is never true, so this only lets pending main-thread work run for up to a
        // second.
        idleUntil(() -> false, 1);
        androidx.viewpager.widget.ViewPager pager = intro.findViewById(com.github.paolorotolo.appintro.R.id.view_pager);
        assertEquals(4, pager.getAdapter().getCount());
        assertTrue(screenText(intro).contains("جستجوی پزشک"));
        // Three taps on next move from the first slide to the fourth, where the done button shows.
        for (int i = 0; i < 3; i++) {
            intro.findViewById(com.github.paolorotolo.appintro.R.id.next).performClick();
            idleUntil(() -> false, 1);
        }
        View done = intro.findViewById(com.github.paolorotolo.appintro.R.id.done);
        assertEquals(View.VISIBLE, done.getVisibility());
        done.performClick();
        // next checks that the intro started EnterActivity and hands back that screen.
        next(intro, EnterActivity.class);

        // A second build in the same test sees what the finished first run left behind, so the
        // intro forwards to the enter screen at once and finishes itself.
        IntroActivity again = Robolectric.buildActivity(IntroActivity.class).setup().get();
        next(again, EnterActivity.class);
        assertTrue(again.isFinishing());
    }

    // ----- ** *** J2 guest *** ** -----

    @Test
    public void guestPicksProvinceAndCityAndSeesThatCitysDoctors() {
        // The same title is picked first as the province and then as the city.
        MainActivity main = enterAsGuest("اصفهان", "اصفهان");
        // A guest is stored with UserId 0, unlike the default -1 read back when the key is
        // missing.
        assertEquals(0, RuntimeEnvironment.getApplication().getSharedPreferences("PREFERENCE", 0).getInt("UserId", -1));
        assertTrue(idleUntil(() -> screenText(main).contains("مهدی کاظمی"), 30));
        // The other doctor must be absent, so the list shown is limited to the chosen city.
        assertFalse(screenText(main).contains("سارا محمدی"));
    }

    @Test
    public void listsThatBothAnsweredAreNotLoadedAgain() throws Exception {
        // Two network answers are awaited, one for each list the enter screen requests.
        CountDownLatch answered = new CountDownLatch(2);
        // The listener can be called from Volley's network threads, so a latch counts the answers
        // rather than a plain field.
        AppController.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_NETWORK_DISPATCH_FINISHED) answered.countDown();
        });
        Robolectric.buildActivity(EnterActivity.class).setup();
        // await blocks this test thread while the network threads run; 20 seconds bounds a server
        // that never answers.
        assertTrue(answered.await(20, TimeUnit.SECONDS));
        // Volley delivers answers on the main looper, so it is run once to let the activity store
        // them in its static lists.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // References are kept, not copies, so the later check catches any list being replaced even
        // with identical contents.
        List<SelectItem> province = EnterActivity.province, city = EnterActivity.city;
        assertTrue(province != null && city != null && !city.isEmpty());
        // the reload round comes 5 s later: lists that both answered stay as they are
        assertFalse(idleUntil(() -> EnterActivity.province != province || EnterActivity.city != city, 12));
    }

    /** From the enter screen as a guest in the given province and city, up to the main screen. */
    public static MainActivity enterAsGuest(String province, String city) {
        // Both lists must be loaded, with a non-empty city list, before the guest button is
        // tapped; otherwise pick could find no rows to tap.
        EnterActivity enter = Robolectric.buildActivity(EnterActivity.class).setup().get();
        assertTrue(idleUntil(() -> EnterActivity.province != null && EnterActivity.city != null
                && !EnterActivity.city.isEmpty(), 20));
        enter.findViewById(R.id.guest_button).performClick();
        // The first pick is taken from the province dialog and the second from the city dialog
        // that opens after it, so the order of arguments matters.
        pick(province);
        pick(city);
        return throughSplash(enter);
    }

    // ----- ** *** J3 sign in *** ** -----

    @Test
    public void signInLoadsTheUserAndBookmarksAndOpensTheMainScreen() {
        // The national code 0012345679 is valid: its weighted sum is 112, 112 mod 11 is 2, and the
        // check digit is 11 - 2 = 9.
        MainActivity main = signInAs("0012345679", "pass1234");
        assertEquals("علی", MainActivity.client.getFirst_name());
        // The account's single bookmark points at doctor 2.
        assertEquals(1, MainActivity.bookmarks.size());
        assertEquals(2, MainActivity.bookmarks.get(0).getDoctor_id());
        assertEquals("1", MainActivity.appVersion.getVersion());
        // The screen text is passed as the failure message, so a missing doctor name shows what
        // was on screen instead.
        assertTrue(screenText(main), idleUntil(() -> screenText(main).contains("سارا محمدی"), 30));
    }

    @Test
    public void wrongPasswordShowsTheAppsMessageAndStaysOnThePasswordStep() {
        SignInAndSignUpActivity sign = openSignIn();
        // A known national code leads to step2, the password step.
        nationalCodeStep(sign, "0012345679", R.id.step2);
        type(sign, R.id.edit_text2, "wrong-pass");
        sign.findViewById(R.id.next).performClick();
        // The wait lets the sign-in request answer before the toast is read.
        assertTrue(idleUntil(() -> "رمز عبور وارد شده اشتباه است".equals(lastToast()), 20));
        assertTrue(shown(sign, R.id.step2));
        // Peeking leaves any started intent in place; null means the activity started no screen at
        // all.
        assertNull(Shadows.shadowOf(sign).peekNextStartedActivity());
    }

    @Test
    public void anInvalidNationalCodeOrAShortPasswordIsRefusedBeforeAnyRequest() {
        SignInAndSignUpActivity sign = openSignIn();
        // Five digits, and ten digits whose check digit should be 9, each get their own message
        // and leave the form on step1.
        refusedAtOnce(sign, R.id.edit_text1, "12345", "لطفا کد ملی خود به درستی وارد کنید");
        refusedAtOnce(sign, R.id.edit_text1, "0012345678", "کد ملی وارد شده اشتباه است !");
        assertTrue(shown(sign, R.id.step1));
        // The password check is reached only after the national code step passes, so that step is
        // completed first.
        nationalCodeStep(sign, "0012345679", R.id.step2);
        refusedAtOnce(sign, R.id.edit_text2, "abc12", "رمز عبور وارد شده اشتباه است");
        assertTrue(shown(sign, R.id.step2));
    }

    @Test
    public void aPasswordWithAmpersandAndPlusSignsIn() throws Exception {
        // The password holds characters that carry meaning in URLs and form bodies.
        String code = newUser(newMobile(), "7", "117", "rose&tulip+1");
        signInAs(code, "rose&tulip+1");
        // Matching the national code shows the main screen belongs to the new account.
        assertEquals(code, MainActivity.client.getNational_code());
    }

    /** From the enter screen: signs in with a national code and password and follows the splash to the main screen. */
    public static MainActivity signInAs(String nationalCode, String password) {
        SignInAndSignUpActivity sign = openSignIn();
        // nationalCodeStep waits for step2, so the password field is shown before typing.
        nationalCodeStep(sign, nationalCode, R.id.step2);
        type(sign, R.id.edit_text2, password);
        sign.findViewById(R.id.next).performClick();
        return throughSplash(sign);
    }

    // ----- ** *** J4 register *** ** -----

    @Test
    public void registerWithTheSmsCodeSignsTheNewUserIn() {
        // A fresh national code makes the server answer with step5, the mobile step of
        // registration.
        String code = newNationalCode(), mobile = newMobile();
        SignInAndSignUpActivity sign = openSignIn();
        nationalCodeStep(sign, code, R.id.step5);
        type(sign, R.id.edit_text6, mobile);
        sign.findViewById(R.id.next).performClick();
        assertTrue(idleUntil(() -> shown(sign, R.id.step6), 20));

        // A wrong code comes first: the toast must appear and the form must stay on step6.
        type(sign, R.id.edit_text7, "0000");
        sign.findViewById(R.id.next).performClick();
        assertTrue(idleUntil(() -> "کد وارد شده اشتباه است".equals(lastToast()), 20));
        assertTrue(shown(sign, R.id.step6));

        // server.lastSmsCode reads the code the test server recorded for this mobile.
        type(sign, R.id.edit_text7, server.lastSmsCode(mobile));
        sign.findViewById(R.id.next).performClick();
        assertTrue(idleUntil(() -> shown(sign, R.id.step7), 20));
        type(sign, R.id.edit_text8, "نگار");
        type(sign, R.id.edit_text9, "صادقی");
        // Tapping this field opens the province dialog; the city dialog follows the first pick.
        sign.findViewById(R.id.edit_text10).performClick();
        pick("اصفهان");
        pick("اصفهان");
        type(sign, R.id.edit_text11, "newpass1");
        sign.findViewById(R.id.next).performClick();
        MainActivity main = throughSplash(sign);
        assertEquals("نگار", MainActivity.client.getFirst_name());
        // The city picked by that title is stored with id "60".
        assertEquals("60", MainActivity.client.getCity_id());
        assertTrue(idleUntil(() -> screenText(main).contains("مهدی کاظمی"), 30));
    }

    // ----- ** *** J5 forgot password *** ** -----

    @Test
    public void forgotPasswordWithTheSmsCodeSetsANewPasswordAndSignsIn() throws Exception {
        String mobile = newMobile();
        // The account gets province 7, city 117 and the default password secret12.
        String code = newUser(mobile, "7", "117");
        SignInAndSignUpActivity sign = openSignIn();
        nationalCodeStep(sign, code, R.id.step2);
        // forget_button requests an SMS code and moves to step3 once the server answers.
        sign.findViewById(R.id.forget_button).performClick();
        assertTrue(idleUntil(() -> shown(sign, R.id.step3), 20));
        type(sign, R.id.edit_text3, server.lastSmsCode(mobile));
        sign.findViewById(R.id.next).performClick();
        assertTrue(idleUntil(() -> shown(sign, R.id.step4), 20));
        // Step4 asks for the mobile again along with the new password twice.
        type(sign, R.id.forget_pass_mobile, mobile);
        type(sign, R.id.edit_text4, "renewed9");
        type(sign, R.id.edit_text5, "renewed9");
        sign.findViewById(R.id.next).performClick();
        assertTrue(idleUntil(() -> "رمز عبور با موفقیت تغییر کرد".equals(lastToast()), 20));
        throughSplash(sign);
        assertEquals(code, MainActivity.client.getNational_code());
        // The stored UserId is the account the splash signed in with.
        int userId = RuntimeEnvironment.getApplication().getSharedPreferences("PREFERENCE", 0).getInt("UserId", -1);
        // Logging in with the new password must return the same id, showing the change reached the
        // server and not only the app.
        assertEquals(String.valueOf(userId), send(Request.Method.GET, Configs.clientLogin + "/" + code + "?password=renewed9", null));
    }

    // ----- ** *** J6 home province and city *** ** -----

    @Test
    public void aUserWithoutACityPicksOneWhichIsSavedAndKeepsTheBookmarks() throws Exception {
        // A fresh signed-in user with no province/city and one bookmark (user 102 would keep the city saved here).
        String mobile = newMobile();
        // Province and city "0" leave the home place unset, which sends the splash to the city
        // screen below.
        String code = newUser(mobile, "0", "0");
        // The login answer, once decrypted by send, is the user's id as plain text.
        String id = send(Request.Method.GET, Configs.clientLogin + "/" + code + "?password=secret12", null);
        // The bookmark is made directly on the server so the test can check it survives the city
        // being saved.
        send(Request.Method.POST, Configs.clientDoctorMark, "{\"doctor_id\":\"9\",\"user_id\":\"" + id + "\"}");
        // commit() writes synchronously, so the enter screen built next already sees a stored
        // user.
        RuntimeEnvironment.getApplication().getSharedPreferences("PREFERENCE", 0).edit().putInt("UserId", Integer.parseInt(id)).commit();

        EnterActivity enter = Robolectric.buildActivity(EnterActivity.class).setup().get();
        // With a stored UserId the enter screen forwards to the splash without any tap.
        SplashScreenActivity splash = next(enter, SplashScreenActivity.class);
        assertTrue(idleUntil(() -> Shadows.shadowOf(splash).peekNextStartedActivity() != null, 30));
        SelectCityAndProvinceActivity select = next(splash, SelectCityAndProvinceActivity.class);
        // The city list has to be filled before location opens its dialog.
        assertTrue(idleUntil(() -> SelectCityAndProvinceActivity.city.size() > 0, 20));
        select.findViewById(R.id.location).performClick();
        pick("اصفهان");
        pick("اصفهان");
        select.findViewById(R.id.enter_button).performClick();
        // openMain builds the main screen from the intent the city screen started, with whatever
        // that intent carried.
        MainActivity main = openMain(select);
        assertEquals(1, MainActivity.bookmarks.size());
        assertTrue(idleUntil(() -> screenText(main).contains("مهدی کاظمی"), 30));
        // the PUT is only queued as the main screen opens: its answer may come after the list's
        assertTrue(idleUntil(() -> send(Request.Method.GET, Configs.clientInfo + "/" + id, null).contains("\"city_id\":\"60\""), 10));
    }

    @Test
    public void listsAnsweredAfterTheReloadHoldEachPlaceOnce() throws Exception {
        // This is the queue the app itself uses, so stopping it also holds the activity's own
        // requests.
        RequestQueue queue = AppController.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue();
        AtomicInteger queued = new AtomicInteger();
        // Four answers: two lists from the first load and two from the reload.
        CountDownLatch answered = new CountDownLatch(4);
        queue.addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) queued.incrementAndGet();
            if (event == RequestQueue.RequestEvent.REQUEST_NETWORK_DISPATCH_FINISHED) answered.countDown();
        });
        // a slow network: the first answers are still on their way when the 5 s reload asks again
        queue.stop();
        // Built while the queue is stopped, so its requests wait in the queue.
        Robolectric.buildActivity(SelectCityAndProvinceActivity.class).setup();
        // Four queued requests mean the reload round asked again before any first answer came
        // back.
        assertTrue(idleUntil(() -> queued.get() == 4, 10));
        // Starting the queue lets both rounds answer close together.
        queue.start();
        assertTrue(answered.await(20, TimeUnit.SECONDS));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Each list must be non-empty and hold every id once, so answers from the two rounds did
        // not add the same places twice.
        for (List<SelectItem> list : new List[]{SelectCityAndProvinceActivity.province, SelectCityAndProvinceActivity.city}) {
            HashSet<Integer> ids = new HashSet<>();
            for (SelectItem item : list) ids.add(item.getId());
            assertTrue(!list.isEmpty() && ids.size() == list.size());
        }
        // No fifth request within six seconds: once both lists are in, the reload does not ask
        // again.
        assertFalse(idleUntil(() -> queued.get() > 4, 6));
    }

    // ----- ** *** Permission notice *** ** -----

    /**
     * Android 10 and later keep the device id from an ordinary app, whatever it was granted. A user
     * who allowed the permissions while the notice was up closes it, and the next start, with all
     * of them granted, shows the enter screen.
     */
    @Test
    public void onAPhoneThatKeepsItsDeviceIdTheNoticeClosesAndTheEnterScreenOpens() {
        Application app = RuntimeEnvironment.getApplication();
        // The shadow telephony service reports no phone-state access and the permission is denied,
        // so the enter screen shows the notice.
        Shadows.shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        Shadows.shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        Robolectric.buildActivity(EnterActivity.class).setup();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice instanceof PermissionsDialog && notice.isShowing());
        // Granted while the notice is up, as a user would from the system settings.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        notice.findViewById(R.id.card).performClick();
        assertFalse(notice.isShowing());
        // A fresh enter screen with everything granted stays open instead of finishing.
        assertFalse(Robolectric.buildActivity(EnterActivity.class).setup().get().isFinishing());
    }

    // ----- ** *** Offline start *** ** -----

    @Test
    public void withNoNetworkTheSplashOpensTheOfflineScreen() {
        // A stored UserId makes the enter screen forward to the splash, as in the city test.
        RuntimeEnvironment.getApplication().getSharedPreferences("PREFERENCE", 0).edit().putInt("UserId", 101).commit();
        EnterActivity enter = Robolectric.buildActivity(EnterActivity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) enter.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is removed before the splash is built, so its connectivity check already
        // sees none.
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        SplashScreenActivity splash = next(enter, SplashScreenActivity.class);
        OfflineModeActivity offline = next(splash, OfflineModeActivity.class);
        assertTrue(screenText(offline).contains("تلاش مجدد"));
        // With the network still gone, try again only shows the connection toast.
        offline.findViewById(R.id.try_again_card).performClick();
        assertEquals("لطفا اتصال به اینترنت خود را چک کنید", lastToast());
    }

    // ----- ** *** helpers *** ** -----

    /** The enter screen's "sign in" button, as a user without a stored account taps it. */
    static SignInAndSignUpActivity openSignIn() {
        EnterActivity enter = Robolectric.buildActivity(EnterActivity.class).setup().get();
        enter.findViewById(R.id.enter_button).performClick();
        // next returns the sign-in screen the tap started.
        return next(enter, SignInAndSignUpActivity.class);
    }

    /** Types the national code, taps next and waits for the step the server's answer leads to. */
    static void nationalCodeStep(SignInAndSignUpActivity sign, String nationalCode, int step) {
        // The step argument is step2 for a known code and step5 for a new one, as the tests above
        // use it.
        type(sign, R.id.edit_text1, nationalCode);
        sign.findViewById(R.id.next).performClick();
        assertTrue(idleUntil(() -> shown(sign, step), 20));
    }

    /** Types into a field and taps next: the app's message is there at once, with no request sent (no progress shown). */
    private static void refusedAtOnce(SignInAndSignUpActivity sign, int field, String text, String message) {
        // Old toasts are cleared, so lastToast can only see the one this tap causes.
        ShadowToast.reset();
        type(sign, field, text);
        sign.findViewById(R.id.next).performClick();
        // Read without idling, so the message must be shown synchronously inside the click.
        assertEquals(message, lastToast());
        // A hidden progress bar shows no request was started.
        assertFalse(shown(sign, R.id.ProgressBar));
    }

    /** Follows the splash screen the given screen opened until the main screen. */
    static MainActivity throughSplash(Activity from) {
        // The first wait is for the screen that led here to start the splash, the second for the
        // splash to start its follower; each allows 30 seconds.
        assertTrue(idleUntil(() -> Shadows.shadowOf(from).peekNextStartedActivity() != null, 30));
        SplashScreenActivity splash = next(from, SplashScreenActivity.class);
        assertTrue(idleUntil(() -> Shadows.shadowOf(splash).peekNextStartedActivity() != null, 30));
        // openMain asserts the follower is MainActivity, so a splash that goes to the offline or
        // city screen fails here.
        return openMain(splash);
    }

    /** The main screen the given screen started, created as the system would and kept for closeScreens(). */
    static MainActivity openMain(Activity from) {
        // getNextStartedActivity removes the intent, unlike peek, so the same start is not
        // followed twice.
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // Building from the started intent keeps its extras and action for MainActivity.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, intent);
        // Added before setup, so a screen whose setup throws is still handled by closeScreens.
        OPENED.add(screen);
        return screen.setup().get();
    }

    static boolean shown(Activity activity, int id) {
        // Throws if the id is not in this activity's layout, since findViewById then returns null.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** A valid national code the server has not seen (random, with its check digit). */
    static String newNationalCode() {
        String code;
        do {
            StringBuilder nine = new StringBuilder();
            // Nine random digits, each from 0 to 9.
            for (int i = 0; i < 9; i++) nine.append(RANDOM.nextInt(10));
            int sum = 0;
            // Weights run from 10 down to 2; for 001234567 the sum is 8+14+18+20+20+18+14 = 112.
            for (int i = 0; i < 9; i++) sum += (10 - i) * (nine.charAt(i) - '0');
            // Remainders 0 and 1 are used as the check digit directly, others give 11 minus the
            // remainder: 112 mod 11 = 2 gives 9, making 0012345679.
            int check = sum % 11 < 2 ? sum % 11 : 11 - sum % 11;
            code = nine.toString() + check;
        } while (!Configs.checkNationalCode(code));
        return code;
    }

    static String newMobile() {
        // 0919 followed by a number from 1000000 to 9999999, so always eleven digits.
        return "0919" + (1000000 + RANDOM.nextInt(9000000));
    }

    /**
     * An account made through the server's own sign-up requests (code, SMS check, details), password "secret12";
     * province/city "0" leaves them unset. Returns the national code.
     */
    static String newUser(String mobile, String provinceId, String cityId) throws Exception {
        return newUser(mobile, provinceId, cityId, "secret12");
    }

    static String newUser(String mobile, String provinceId, String cityId, String password) throws Exception {
        String code = newNationalCode();
        // The first join sends only the code, mobile and level1, and reads the new id from
        // response.id.
        String id = new JSONObject(send(Request.Method.POST, Configs.clientJoin, new JSONObject()
                .put("national_code", code).put("mobile", mobile).put("level1", "1").toString()))
                .getJSONObject("response").getString("id");
        // Verifying with the recorded SMS code comes before the details are sent for that id.
        send(Request.Method.GET, Configs.clientVerifyNumber + "/" + id + "?registerCode=" + server.lastSmsCode(mobile), null);
        // The second join completes the account with names, the password twice, the id and the
        // home place.
        send(Request.Method.POST, Configs.clientJoin, new JSONObject().put("national_code", code).put("mobile", mobile)
                .put("first_name", "سارا").put("last_name", "تهرانی").put("password", password).put("repeat_password", password)
                .put("id", id).put("province_id", provinceId).put("city_id", cityId).toString());
        return code;
    }

    /** One request through the app's MosiReq and request queue; the decrypted reply. */
    static String send(int method, String url, String json) {
        // Lambdas cannot assign locals, so the reply and the error each go into an
        // AtomicReference.
        AtomicReference<String> reply = new AtomicReference<>();
        AtomicReference<VolleyError> error = new AtomicReference<>();
        // The anonymous subclass only replaces the body: the JSON is encrypted with Configs.EN,
        // and a null json sends no body, as for the GETs.
        AppController.getInstance(RuntimeEnvironment.getApplication()).addToRequestQueue(new MosiReq(method, url, reply::set, error::set) {
            @Override
            public byte[] getBody() {
                return json == null ? null : Configs.EN(json).getBytes();
            }
        });
        // Either outcome ends the wait; 20 seconds bounds a request that never answers.
        assertTrue(idleUntil(() -> reply.get() != null || error.get() != null, 20));
        // Any Volley error fails the test with the URL named.
        assertNull(url + " failed", error.get());
        // The reply arrives encrypted, and getResponseClear turns it into plain text.
        return Configs.getResponseClear(reply.get());
    }

    /** Taps the row with the given title in the open SelectItemDialog. */
    static void pick(String title) {
        // The latest dialog is the one the previous tap opened, which is why successive picks
        // reach the province and then the city dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        RecyclerView list = dialog.findViewById(R.id.search_recycler_view);
        // Rows are bound after the dialog is laid out, so this allows up to 3 seconds for the
        // title; the result is not checked here because the assert below reports the rows it saw.
        idleUntil(() -> row(list, title) != null, 3);
        View row = row(list, title);
        assertNotNull("no row " + title + " in " + viewText(list), row);
        row.findViewById(R.id.item_card).performClick();
        // The click's follow-up work, such as opening the city dialog, runs during this pause.
        idleUntil(() -> false, 1);
    }

    private static View row(RecyclerView list, String title) {
        // Only children currently attached are searched, so a title scrolled out of view is not
        // found.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.title_text);
            // contentEquals compares directly against the CharSequence, and a row without
            // title_text is skipped.
            if (t != null && title.contentEquals(t.getText())) return list.getChildAt(i);
        }
        return null;
    }

    /** The text of the last toast the app showed (Configs.showToast puts it in a custom view). */
    static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        // Null when no toast was shown since the last reset; otherwise the custom view's text,
        // trimmed.
        return toast == null ? null : viewText(toast.getView()).trim();
    }

    /**
     * Sets the text only; nothing is tapped, so callers click next themselves.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
