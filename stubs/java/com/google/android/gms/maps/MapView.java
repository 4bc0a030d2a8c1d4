// Stand-in for Google Maps (play-services-maps 17.0.0), which needs Google Play services on a
// device and cannot draw here. The view draws no tiles; it holds one GoogleMap, which
// getMapAsync hands over on the main looper. Like the real view it lays its built-in controls
// out in a RelativeLayout as views with the ids 1, 2 (the my-location button, a click on it goes
// to the map's listener) and 4, which callers look up to move the controls.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class MapView extends FrameLayout {

    private final GoogleMap map = new GoogleMap(this);

    public MapView(Context context) {
        super(context);
        addControls(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addControls(context);
    }

    private void addControls(Context context) {
        RelativeLayout controls = new RelativeLayout(context);
        for (int id : new int[]{1, 2, 4}) {
            View control = new View(context);
            control.setId(id);
            controls.addView(control);
        }
        controls.findViewById(2).setOnClickListener(v -> map.performMyLocationButtonClick());
        addView(controls, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Empty here, unlike the real MapView, whose lifecycle calls must be forwarded from the
     * activity or fragment before the map loads and draws.
     */
    public final void onCreate(Bundle savedInstanceState) {
    }

    public final void onResume() {
    }

    public final void onPause() {
    }

    public final void onDestroy() {
    }

    public final void onLowMemory() {
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }
}
