// Stands in for Google Maps' com.google.android.gms.maps.model.BitmapDescriptorFactory.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    public static final float HUE_GREEN = 120.0f;

    /**
     * The hue is ignored here, unlike Maps, which tints the default marker with it.
     */
    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor();
    }
}
