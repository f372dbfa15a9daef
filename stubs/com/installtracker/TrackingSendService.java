// Stands in for the InstallTracker SDK's com.installtracker.TrackingSendService (listed in the
// manifest). There is no tracking server here: the install ping is only written to the log.
package com.installtracker;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class TrackingSendService extends Service {
    public static final String EXTRA_APP_KEY = "com.installtracker.APP_KEY";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Log.d("InstallTracker", "install tracking for app key " + intent.getStringExtra(EXTRA_APP_KEY)
                    + " from " + getPackageName());
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
