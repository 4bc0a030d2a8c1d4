// Stand-in for Google Maps (play-services-maps 17.0.0), which needs Google Play services on a
// device and cannot draw here: a marker on a GoogleMap. Showing its info window asks the map's
// InfoWindowAdapter for the window's view (getInfoWindow, then getInfoContents), as the real map
// does when it draws the window; the view is kept for getInfoWindowView. One window is open at a time.
package com.google.android.gms.maps.model;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {

    private final GoogleMap map;
    private LatLng position;
    private final String title;
    private final String snippet;
    private BitmapDescriptor icon;
    private boolean infoWindowShown;
    private View infoWindowView;

    /**
     * Made by GoogleMap.addMarker (the stand-in's way in).
     */
    public Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
        this.icon = options.getIcon();
    }

    public void remove() {
        hideInfoWindow();
        map.getMarkers().remove(this);
    }

    public void setPosition(LatLng latLng) {
        position = latLng;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setIcon(BitmapDescriptor iconDescriptor) {
        icon = iconDescriptor;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    /**
     * Without an adapter view the default window shows the title, so a marker with neither shows none.
     */
    public void showInfoWindow() {
        if (!map.getMarkers().contains(this))
            return;
        View view = null;
        GoogleMap.InfoWindowAdapter adapter = map.getInfoWindowAdapter();
        if (adapter != null) {
            view = adapter.getInfoWindow(this);
            if (view == null)
                view = adapter.getInfoContents(this);
        }
        if (view == null && title == null)
            return;
        for (Marker other : map.getMarkers())
            other.hideInfoWindow();
        infoWindowShown = true;
        infoWindowView = view;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
        infoWindowView = null;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    // ----- ** *** Stand-in's way in *** ** -----

    /** The icon the marker is drawn with (null: the default pin). */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    /** The view the InfoWindowAdapter gave for the open window, or null (closed, or the default window). */
    public View getInfoWindowView() {
        return infoWindowView;
    }
}
