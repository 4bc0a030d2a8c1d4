// Stand-in for Google Maps (play-services-maps 17.0.0), which needs Google Play services on a
// device and cannot draw here: a camera move, applied by GoogleMap.moveCamera/animateCamera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    private final CameraPosition position;
    private final LatLngBounds bounds;
    private final int width, height, padding;

    CameraUpdate(CameraPosition position) {
        this(position, null, 0, 0, 0);
    }

    CameraUpdate(LatLngBounds bounds, int width, int height, int padding) {
        this(null, bounds, width, height, padding);
    }

    private CameraUpdate(CameraPosition position, LatLngBounds bounds, int width, int height, int padding) {
        this.position = position;
        this.bounds = bounds;
        this.width = width;
        this.height = height;
        this.padding = padding;
    }

    /**
     * The camera after this update. Bounds are centred and given the largest zoom at which they
     * fit in width x height less the padding on each side, on the Web Mercator plane.
     */
    CameraPosition apply(CameraPosition current) {
        if (position != null)
            return new CameraPosition(position.target, Projection.clampZoom(position.zoom), position.tilt, position.bearing);

        int w = width - 2 * padding, h = height - 2 * padding;
        if (w <= 0 || h <= 0)
            throw new IllegalStateException("Error using newLatLngBounds(LatLngBounds, int, int, int): View size is too small after padding is applied.");
        double west = Projection.x(bounds.southwest.longitude);
        double spanX = Projection.x(bounds.northeast.longitude) - west;
        if (spanX < 0)
            spanX += 1;
        double north = Projection.y(bounds.northeast.latitude), south = Projection.y(bounds.southwest.latitude);
        double spanY = south - north;
        LatLng center = new LatLng(Projection.lat((north + south) / 2), Projection.lng(west + spanX / 2));
        double zoom = Math.min(Math.log(w / (Projection.TILE * spanX)), Math.log(h / (Projection.TILE * spanY))) / Math.log(2);
        // The current tilt and bearing are kept, whereas the real newLatLngBounds update leaves
        // the camera at tilt 0 and bearing 0.
        return new CameraPosition(center, Projection.clampZoom((float) zoom), current.tilt, current.bearing);
    }
}
