// Stands in for Google Play services' FusedLocationProviderApi: the last location is the newest
// last-known fix of the enabled android.location.LocationManager providers.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {

    FusedLocationProviderApi() {
    }

    /**
     * Returns null while the client is not connected or no provider has a fix.
     */
    public Location getLastLocation(GoogleApiClient client) {
        // Play services throws IllegalStateException here instead of giving null.
        if (!client.isConnected()) return null;

        LocationManager locationManager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }
}
