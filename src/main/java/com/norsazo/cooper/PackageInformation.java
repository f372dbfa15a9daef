package com.norsazo.cooper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Version details of the installed application package.
 */
public final class PackageInformation {

    /**
     * Holds static helpers only and is never instantiated.
     */
    private PackageInformation() {
    }

    /**
     * The version name, e.g. "2.3".
     */
    public static String getVersionNumber(Context context) {
        return getPackageInfo(context).versionName;
    }

    /**
     * The version code.
     */
    public static int getBuildNumber(Context context) {
        return getPackageInfo(context).versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 ask for the basic package fields only, which include versionName and
            // versionCode.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Our own package is always installed.
            throw new IllegalStateException(e);
        }
    }
}
