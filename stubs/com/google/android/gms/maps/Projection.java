// Stands in for Google Maps' com.google.android.gms.maps.Projection: the visible region of a flat,
// north-up Web Mercator map of the given size at the camera's target and zoom.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;

public class Projection {
    /** Width of the whole world in dp at zoom 0. */
    static final double TILE_SIZE = 256;

    private final VisibleRegion visibleRegion;

    Projection(CameraPosition camera, float widthDp, float heightDp) {
        double worldSize = TILE_SIZE * Math.pow(2, camera.zoom);
        double x = x(camera.target.longitude);
        double y = y(camera.target.latitude);
        double halfWidth = widthDp / 2 / worldSize;
        double halfHeight = heightDp / 2 / worldSize;
        visibleRegion = new VisibleRegion(latLng(x - halfWidth, y - halfHeight), latLng(x + halfWidth, y + halfHeight));
    }

    public VisibleRegion getVisibleRegion() {
        return visibleRegion;
    }

    /** Longitude as a fraction of the world's width, from 0 at 180 W. */
    static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    /** Latitude as a fraction of the world's height, from 0 at the top. */
    static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return Math.max(0, Math.min(1, 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)));
    }

    static LatLng latLng(double x, double y) {
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * Math.max(0, Math.min(1, y))))));
        return new LatLng(latitude, x * 360 - 180);
    }
}
