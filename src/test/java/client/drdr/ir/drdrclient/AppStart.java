package client.drdr.ir.drdrclient;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * The start (README): brings up the booking-server replacement, launches the manifest's launcher activity
 * under Robolectric as a phone would and prints what each screen it reaches shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        ResolveInfo info = context.getPackageManager().queryIntentActivities(launcher, 0).get(0);
        launcher.setClassName(context, info.activityInfo.name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
        Activity activity = Robolectric.buildActivity(type, launcher).setup().get();
        idleUntil(() -> false, 3);
        System.out.println("=== " + activity.getClass().getSimpleName() + " ===\n" + screenText(activity));
        Intent started;
        int screens = 0;
        while ((started = Shadows.shadowOf(activity).getNextStartedActivity()) != null && screens++ < 4) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> nextType = (Class<? extends Activity>) Class.forName(started.getComponent().getClassName());
            activity = Robolectric.buildActivity(nextType, started).setup().get();
            idleUntil(() -> false, 3);
            System.out.println("=== " + activity.getClass().getSimpleName() + " ===\n" + screenText(activity));
        }
    }
}
