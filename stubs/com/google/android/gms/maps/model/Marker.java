// Stands in for Google Maps' com.google.android.gms.maps.model.Marker: a marker held in its map's
// list until removed.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> mapMarkers;
    final MarkerOptions options;

    /** Made by GoogleMap.addMarker, which passes its own marker list. */
    public Marker(List<Marker> mapMarkers, MarkerOptions options) {
        this.mapMarkers = mapMarkers;
        this.options = options;
    }

    public void remove() {
        mapMarkers.remove(this);
    }
}
