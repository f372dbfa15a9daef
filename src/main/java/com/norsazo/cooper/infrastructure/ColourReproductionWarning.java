/*
 * Posts the colour reproduction warning on the event bus once for each app version, remembering in
 * the default shared preferences which version last showed it.
 */
package com.norsazo.cooper.infrastructure;

import android.content.Context;
import android.content.SharedPreferences;

import com.norsazo.cooper.NotificationEvent;
import com.norsazo.cooper.PackageInformation;
import com.norsazo.cooper.R;
import com.squareup.otto.Bus;

import javax.inject.Inject;
import javax.inject.Named;

public class ColourReproductionWarning {

    private static final String WARNING_VERSION_KEY = "Warning Version";

    private final Bus bus;

    private final SharedPreferences prefs;

    @Inject
    public ColourReproductionWarning(Bus bus, @Named("Default") SharedPreferences prefs) {
        this.bus = bus;
        this.prefs = prefs;
    }

    /**
     * Always posts, whether or not the warning was shown before; actually displaying it is up to
     * the bus subscribers.
     */
    public void displayWarning(Context context) {
        bus.post(new NotificationEvent(context, context.getString(R.string.app_name),
                context.getString(R.string.alert_message_reproduction_warning)));
    }

    public void displayWarningIfNeeded(Context context) {
        String appVersion = PackageInformation.getVersionNumber(context);

        // The N/A default means that on a first run there is no stored version to match, so the
        // warning is posted.
        String storedWarningVersion = prefs.getString(WARNING_VERSION_KEY, "N/A");

        if (!storedWarningVersion.equals(appVersion)) {
            displayWarning(context);

            // Saved right after posting with commit, which writes synchronously, so the warning is
            // not posted again until the version string changes.
            prefs.edit().putString(WARNING_VERSION_KEY, appVersion).commit();
        }
    }

}
