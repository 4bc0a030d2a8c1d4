package client.drdr.ir.drdrclient;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.net.URI;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import bookingserver.BookingServer;
import client.drdr.ir.drdrclient.controllers.AppController;

/**
 * What the tests and the start share: the booking-server replacement on the port of BOOKING_BASE_URL,
 * the main looper driven as a phone drives it while the app waits for the server, and the screen's text.
 */
public abstract class AppTestBase {

    protected static BookingServer server;

    @BeforeClass
    public static void startServer() {
        if (server == null) {
            String base = System.getenv().getOrDefault("BOOKING_BASE_URL", "http://127.0.0.1:18765/");
            server = BookingServer.start(URI.create(base).getPort());
        }
    }

    /**
     * A phone makes the application once a process; Robolectric makes one a test in the same class loader,
     * so the Picasso instance that AppController installs, and AppController's request queue with the
     * answers still on their way to the test's screens, are let go after each test.
     */
    @After
    public void releaseProcessSingletons() throws Exception {
        java.lang.reflect.Field singleton = com.squareup.picasso.Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
        if (AppController.mInstance != null) {
            RequestQueue queue = AppController.mInstance.getRequestQueue();
            queue.cancelAll(request -> true);
            queue.stop();
            AppController.mInstance = null;
        }
    }

    /** The preferences helper is bound to the first context that asks for it: each test starts with its own. */
    @Before
    public void freshPreferencesHelper() throws Exception {
        java.lang.reflect.Field preferences = client.drdr.ir.drdrclient.controllers.AppPreferencesHelper.class.getDeclaredField("INSTANCE");
        preferences.setAccessible(true);
        preferences.set(null, null);
    }

    /** Runs the main looper (and its clock) until the condition holds or about {@code seconds} of app time pass. */
    public static boolean idleUntil(BooleanSupplier condition, int seconds) {
        ShadowLooper looper = Shadows.shadowOf(Looper.getMainLooper());
        for (int i = 0; i < seconds * 10; i++) {
            looper.idle();
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
            looper.idleFor(Duration.ofMillis(100));
        }
        return condition.getAsBoolean();
    }

    /** The next activity the given one started, created and resumed as the system would. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " but got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The text a user sees on the screen, top to bottom, one line a view. */
    public static String screenText(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    public static String viewText(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view == null || view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if ((text == null || text.length() == 0) && view instanceof EditText) text = ((EditText) view).getHint();
            if (text != null && text.toString().trim().length() > 0) out.append(text.toString().trim()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }
}
