// Stands in for Google Maps' com.google.android.gms.maps.model.BitmapDescriptor: a marker image,
// never drawn by the stand-in map.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
