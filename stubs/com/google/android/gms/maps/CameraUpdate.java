// Stands in for Google Maps' com.google.android.gms.maps.CameraUpdate: a camera move, applied by
// GoogleMap to its current camera and size.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    interface Move {
        CameraPosition apply(CameraPosition current, float widthDp, float heightDp, float density);
    }

    final Move move;

    CameraUpdate(Move move) {
        this.move = move;
    }
}
