// Stands in for Google Maps' com.google.android.gms.maps.model.LatLng (Play services is not served
// by any Maven registry).
package com.google.android.gms.maps.model;

/**
 * No equals or hashCode in this stub, unlike Google Maps; equal coordinates don't compare equal.
 */
public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        // As the real class does: latitude is clamped to [-90, 90], longitude wrapped into [-180, 180).
        this.latitude = Math.max(-90, Math.min(90, latitude));
        this.longitude = longitude >= -180 && longitude < 180 ? longitude : ((longitude + 180) % 360 + 360) % 360 - 180;
    }
}
