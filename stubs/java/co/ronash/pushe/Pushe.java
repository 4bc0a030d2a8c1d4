// Stand-in for the Pushe push-notification SDK (co.ronash.pushe), not served by any registry.
// There is no push service here: initialize only records that it was called.
package co.ronash.pushe;

import android.content.Context;
import android.util.Log;

public class Pushe {

    public static void initialize(Context context, boolean showDialog) {
        // The real SDK starts push registration, while here only a log line is written and
        // showDialog is ignored.
        Log.i("Pushe", "initialize (stand-in, no push service)");
    }
}
