/*
 * Inflates every layout file of the app under AppTheme in Robolectric and collects each failure
 * rather than stopping at the first one. It then checks that nothing failed and that every file in
 * the layout folder was tried.
 */
package client.drdr.ir.drdrclient.res;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.view.ContextThemeWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import client.drdr.ir.drdrclient.AppTestBase;
import client.drdr.ir.drdrclient.R;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LayoutsTest extends AppTestBase {

    /** Every layout of the app inflates in the app's theme, with the view classes it names. */
    @Test
    public void everyLayoutInflates() throws Exception {
        // The app's theme is applied so that theme attributes used by the layouts resolve as they
        // do in the app.
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(context);
        List<String> broken = new ArrayList<>();
        int count = 0;
        // R.layout also carries ids merged from libraries, so only fields backed by an XML file in
        // this module's layout folder are tried; the path is relative to the tests' working
        // directory.
        for (Field field : R.layout.class.getFields()) {
            if (new File("src/main/res/layout/" + field.getName() + ".xml").exists()) {
                count++;
                try {
                    // The throwaway FrameLayout only supplies layout params, and with attachToRoot
                    // false the layout's own root view is returned.
                    View view = inflater.inflate(field.getInt(null), new FrameLayout(context), false);
                    if (view == null) broken.add(field.getName());
                } catch (RuntimeException e) {
                    broken.add(field.getName() + ": " + e);
                }
            }
        }
        assertEquals(new ArrayList<String>(), broken);
        // The counts match only when every file in the folder has an R.layout field; any extra
        // file makes list() longer and fails here.
        assertEquals(new File("src/main/res/layout").list().length, count);
    }
}
