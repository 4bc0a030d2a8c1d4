// Stand-in for Google Maps (play-services-maps 17.0.0), which needs Google Play services on a
// device and cannot draw here: keeps the UI switches the code sets (all on by default).
package com.google.android.gms.maps;

public final class UiSettings {

    private boolean zoomControlsEnabled = true;
    private boolean myLocationButtonEnabled = true;
    private boolean mapToolbarEnabled = true;
    private boolean allGesturesEnabled = true;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void setAllGesturesEnabled(boolean enabled) {
        allGesturesEnabled = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }

    public boolean isZoomControlsEnabled() {
        return zoomControlsEnabled;
    }

    public boolean isMyLocationButtonEnabled() {
        return myLocationButtonEnabled;
    }

    /**
     * Both this and isZoomGesturesEnabled read the one flag from setAllGesturesEnabled, since this
     * stub lacks the real per-gesture setters.
     */
    public boolean isScrollGesturesEnabled() {
        return allGesturesEnabled;
    }

    public boolean isZoomGesturesEnabled() {
        return allGesturesEnabled;
    }

    public boolean isMapToolbarEnabled() {
        return mapToolbarEnabled;
    }
}
