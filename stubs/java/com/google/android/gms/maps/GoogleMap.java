// Stand-in for Google Maps (play-services-maps 17.0.0), which needs Google Play services on a
// device and cannot draw here. The map keeps what the code puts on it (markers, circles,
// polylines, camera, map type, traffic, UI settings, listeners) and answers as the real one does:
// a camera move fires the camera-idle listener (posted on the main looper), showing a marker's
// info window asks the InfoWindowAdapter for its view. Taps have no screen here: performMarkerClick,
// performInfoWindowClick and performMapClick are the stand-in's way in, and getMarkers, getCircles
// and getPolylines show what is on the map.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    // The viewport when the MapView has not been laid out yet.
    private static final int DEFAULT_WIDTH = 1080, DEFAULT_HEIGHT = 1920;

    private final MapView mapView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable cameraIdle = () -> {
        if (this.onCameraIdleListener != null)
            this.onCameraIdleListener.onCameraIdle();
    };
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), Projection.MIN_ZOOM, 0, 0);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean trafficEnabled;
    private boolean myLocationEnabled;
    private InfoWindowAdapter infoWindowAdapter;
    private OnCameraIdleListener onCameraIdleListener;
    private OnMapClickListener onMapClickListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private OnMyLocationButtonClickListener onMyLocationButtonClickListener;

    GoogleMap(MapView mapView) {
        this.mapView = mapView;
    }

    // ----- ** *** Camera *** ** -----

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.apply(cameraPosition);
        // the map settles once after a series of moves
        handler.removeCallbacks(cameraIdle);
        // The real map fires onCameraIdle once the camera has settled after rendering. Here it is
        // posted to the main looper, so the listener runs only after that looper has run its
        // posted tasks.
        handler.post(cameraIdle);
    }

    /**
     * There is no animation here: the camera moves at once, like moveCamera.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Projection getProjection() {
        return new Projection(cameraPosition,
                mapView.getWidth() > 0 ? mapView.getWidth() : DEFAULT_WIDTH,
                mapView.getHeight() > 0 ? mapView.getHeight() : DEFAULT_HEIGHT);
    }

    // ----- ** *** Shapes *** ** -----

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options);
        circles.add(circle);
        return circle;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(this, options);
        polylines.add(polyline);
        return polyline;
    }

    public void clear() {
        for (Marker marker : markers)
            marker.hideInfoWindow();
        markers.clear();
        circles.clear();
        polylines.clear();
    }

    // ----- ** *** Settings *** ** -----

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        // Only stored. The real map switches its tiles, but here nothing is drawn for any type.
        mapType = type;
    }

    public boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    public void setTrafficEnabled(boolean enabled) {
        // Only stored, and unlike the real map no traffic layer is drawn.
        trafficEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /**
     * Like the real map, throws SecurityException when neither location permission is granted.
     */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled
                && mapView.getContext().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && mapView.getContext().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        myLocationEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * The style is accepted; nothing is drawn with it.
     */
    public boolean setMapStyle(MapStyleOptions style) {
        // Always true, whereas the real map answers false when it finds problems in the style.
        return true;
    }

    // ----- ** *** Listeners *** ** -----

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        onMyLocationButtonClickListener = listener;
    }

    // ----- ** *** Stand-in's way in (no screen to tap here) *** ** -----

    /** The markers on the map now, in the order they were added (the live list). */
    public List<Marker> getMarkers() {
        return markers;
    }

    /** The circles on the map now (the live list). */
    public List<Circle> getCircles() {
        return circles;
    }

    /** The polylines on the map now (the live list). */
    public List<Polyline> getPolylines() {
        return polylines;
    }

    /** The adapter Marker.showInfoWindow asks for the window's view. */
    public InfoWindowAdapter getInfoWindowAdapter() {
        return infoWindowAdapter;
    }

    /**
     * A tap on the marker: the marker-click listener runs, and unless it returns true the camera
     * centres on the marker and its info window is shown.
     */
    public void performMarkerClick(Marker marker) {
        if (onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker))
            return;
        animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(marker.getPosition(),
                cameraPosition.zoom, cameraPosition.tilt, cameraPosition.bearing)));
        marker.showInfoWindow();
    }

    /**
     * A tap on the marker's info window; nothing happens unless the window is shown.
     */
    public void performInfoWindowClick(Marker marker) {
        if (marker.isInfoWindowShown() && onInfoWindowClickListener != null)
            onInfoWindowClickListener.onInfoWindowClick(marker);
    }

    /**
     * A tap on the map away from markers: an open info window closes, then the map-click listener runs.
     */
    public void performMapClick(LatLng latLng) {
        for (Marker marker : markers)
            marker.hideInfoWindow();
        if (onMapClickListener != null)
            onMapClickListener.onMapClick(latLng);
    }

    /**
     * A tap on the my-location button (MapView's control with id 2), which is there while the
     * my-location layer and the button are on. There is no location to centre on here.
     */
    void performMyLocationButtonClick() {
        if (myLocationEnabled && uiSettings.isMyLocationButtonEnabled() && onMyLocationButtonClickListener != null)
            onMyLocationButtonClickListener.onMyLocationButtonClick();
    }

    // ----- ** *** Listener types *** ** -----

    public interface InfoWindowAdapter {

        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnCameraIdleListener {

        void onCameraIdle();
    }

    public interface OnMapClickListener {

        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {

        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {

        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerDragListener {

        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnMyLocationButtonClickListener {

        boolean onMyLocationButtonClick();
    }
}
