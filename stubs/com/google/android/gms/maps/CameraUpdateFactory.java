// Stands in for Google Maps' com.google.android.gms.maps.CameraUpdateFactory.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    /**
     * Only newLatLngBounds holds its zoom to these fixed limits; newLatLngZoom and
     * newCameraPosition pass any zoom through unclamped, unlike the real map, which clamps every
     * camera to its own minimum and maximum zoom.
     */
    private static final float MIN_ZOOM = 2;
    private static final float MAX_ZOOM = 21;

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate((current, widthDp, heightDp, density) -> position);
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate((current, widthDp, heightDp, density) -> new CameraPosition(latLng, zoom));
    }

    public static CameraUpdate newLatLng(final LatLng latLng) {
        return new CameraUpdate((current, widthDp, heightDp, density) -> new CameraPosition(latLng, current.zoom));
    }

    /**
     * Centres the bounds and takes the largest zoom at which they fit inside the map less the
     * padding (in pixels) on each side.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate((current, widthDp, heightDp, density) -> {
            double west = Projection.x(bounds.southwest.longitude);
            double spanX = Projection.x(bounds.northeast.longitude) - west;
            if (spanX < 0) spanX += 1; // the bounds cross the 180th meridian
            double north = Projection.y(bounds.northeast.latitude);
            double south = Projection.y(bounds.southwest.latitude);
            double paddingDp = 2 * padding / density;
            double scale = Math.min((widthDp - paddingDp) / spanX, (heightDp - paddingDp) / (south - north));
            float zoom = (float) (Math.log(scale / Projection.TILE_SIZE) / Math.log(2));
            zoom = Float.isNaN(zoom) ? MIN_ZOOM : Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
            return new CameraPosition(Projection.latLng(west + spanX / 2, (north + south) / 2), zoom);
        });
    }
}
