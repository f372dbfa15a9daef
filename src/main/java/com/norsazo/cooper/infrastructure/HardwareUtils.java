/*
 * Two static device checks: external storage is mounted read-write (a read-only mount fails), and
 * the system reports some camera, front or back.
 */
package com.norsazo.cooper.infrastructure;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

/**
 * Checks for the device hardware that photo taking needs.
 */
public final class HardwareUtils {

    private HardwareUtils() {
    }

    public static boolean hasMountedExternalStorage() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean hasCameraHardware(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }
}
