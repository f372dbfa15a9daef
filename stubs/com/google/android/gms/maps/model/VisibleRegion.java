// Stands in for Google Maps' com.google.android.gms.maps.model.VisibleRegion: the top-left and
// bottom-right corners of what the map shows.
package com.google.android.gms.maps.model;

public final class VisibleRegion {
    public final LatLng farLeft;
    public final LatLng nearRight;

    public VisibleRegion(LatLng farLeft, LatLng nearRight) {
        this.farLeft = farLeft;
        this.nearRight = nearRight;
    }
}
