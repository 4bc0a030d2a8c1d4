// Stand-in for Google Maps (play-services-maps 17.0.0), which needs Google Play services on a
// device and cannot draw here: Web Mercator math for a camera and a viewport of width x height
// pixels (the world is 256 * 2^zoom pixels wide), taken when GoogleMap.getProjection is called.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

    static final double TILE = 256;
    static final float MIN_ZOOM = 2, MAX_ZOOM = 21;
    private static final double MAX_LAT = 85.0511287798;

    private final double centerX, centerY, worldSize;
    private final int width, height;

    /**
     * Ignores the camera's tilt and bearing, so screen points match the real map only when both
     * are 0; the real Projection follows the tilted, rotated camera.
     */
    Projection(CameraPosition camera, int width, int height) {
        this.worldSize = TILE * Math.pow(2, camera.zoom);
        this.centerX = x(camera.target.longitude) * worldSize;
        this.centerY = y(camera.target.latitude) * worldSize;
        this.width = width;
        this.height = height;
    }

    public LatLng fromScreenLocation(Point point) {
        double py = Math.max(0, Math.min(worldSize, centerY + point.y - height / 2.0));
        return new LatLng(lat(py / worldSize), lng((centerX + point.x - width / 2.0) / worldSize));
    }

    public Point toScreenLocation(LatLng location) {
        double dx = x(location.longitude) * worldSize - centerX;
        // the nearer copy of the world
        dx -= Math.floor(dx / worldSize + 0.5) * worldSize;
        return new Point((int) Math.round(width / 2.0 + dx), (int) Math.round(height / 2.0 + y(location.latitude) * worldSize - centerY));
    }

    public VisibleRegion getVisibleRegion() {
        LatLng farLeft = fromScreenLocation(new Point(0, 0));
        LatLng farRight = fromScreenLocation(new Point(width, 0));
        LatLng nearLeft = fromScreenLocation(new Point(0, height));
        LatLng nearRight = fromScreenLocation(new Point(width, height));
        LatLngBounds bounds;
        if (width >= worldSize)
            bounds = new LatLngBounds(new LatLng(nearLeft.latitude, -180), new LatLng(farRight.latitude, Math.nextDown(180.0)));
        else
            bounds = new LatLngBounds(new LatLng(nearLeft.latitude, farLeft.longitude), new LatLng(farRight.latitude, nearRight.longitude));
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, bounds);
    }

    // ----- ** *** Web Mercator on a world of size 1 (x east, y south) *** ** -----

    static double x(double lng) {
        return lng / 360 + 0.5;
    }

    static double y(double lat) {
        double sin = Math.sin(Math.toRadians(Math.max(-MAX_LAT, Math.min(MAX_LAT, lat))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double lng(double x) {
        return (x - 0.5) * 360;
    }

    static double lat(double y) {
        return Math.toDegrees(2 * Math.atan(Math.exp((0.5 - y) * 2 * Math.PI)) - Math.PI / 2);
    }

    static float clampZoom(float zoom) {
        return zoom >= MIN_ZOOM ? Math.min(zoom, MAX_ZOOM) : MIN_ZOOM;
    }
}
