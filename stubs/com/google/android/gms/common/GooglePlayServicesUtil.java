// Stands in for Google Play services' com.google.android.gms.common.GooglePlayServicesUtil: the
// stand-in services (maps, location, analytics) are always present, so the check always succeeds.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
