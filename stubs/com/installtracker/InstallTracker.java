// Stands in for the InstallTracker SDK, com.installtracker.InstallTracker: hands the app key to
// TrackingSendService, as the real SDK does.
package com.installtracker;

import android.app.Activity;
import android.content.Intent;

public class InstallTracker {

    public static void sendTracking(Activity activity, String appKey) {
        Intent intent = new Intent(activity, TrackingSendService.class);
        intent.putExtra(TrackingSendService.EXTRA_APP_KEY, appKey);
        activity.startService(intent);
    }
}
