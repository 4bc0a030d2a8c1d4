// Stand-in for Google Maps (play-services-maps 17.0.0), which needs Google Play services on a
// device and cannot draw here: a circle on a GoogleMap (centre and radius in metres).
package com.google.android.gms.maps.model;

public final class Circle {

    /**
     * Fixed here; the real Circle can move and resize through setCenter and setRadius.
     */
    private final LatLng center;
    private final double radius;
    private boolean clickable;

    /**
     * Made by GoogleMap.addCircle (the stand-in's way in).
     */
    public Circle(CircleOptions options) {
        this.center = options.getCenter();
        this.radius = options.getRadius();
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public boolean isClickable() {
        return clickable;
    }
}
