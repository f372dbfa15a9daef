// Stands in for Google Maps' com.google.android.gms.maps.UiSettings: the stand-in map draws no
// controls and takes no gestures, so there is nothing to switch.
package com.google.android.gms.maps;

public final class UiSettings {

    UiSettings() {
    }

    public void setAllGesturesEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
