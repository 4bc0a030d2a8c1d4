// Stand-in for Google Maps (play-services-maps 17.0.0), which needs Google Play services on a
// device and cannot draw here: the callback that MapView.getMapAsync calls with the map.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
