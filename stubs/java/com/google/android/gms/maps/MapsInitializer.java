// Stand-in for Google Maps (play-services-maps 17.0.0), which needs Google Play services on a
// device and cannot draw here: there is nothing to initialise.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    /**
     * Returns 0, the SUCCESS result code.
     */
    public static synchronized int initialize(Context context) {
        // Always 0 here, even without Google Play services.
        return 0;
    }
}
