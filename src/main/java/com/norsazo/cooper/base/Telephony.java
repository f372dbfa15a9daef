package com.norsazo.cooper.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.telephony.TelephonyManager;

/**
 * Static helpers for phone calls; never instantiated.
 */
public abstract class Telephony {

    /**
     * Checks that this device has the telephony system feature and a ready SIM.
     *
     * @param context the context
     * @return true if telephony features are present and enabled
     */
    public static boolean deviceCanMakePhoneCalls(Context context) {

        PackageManager pm = context.getPackageManager();
        boolean hasFeature = pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);

        if (hasFeature) {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A device with telephony but no ready SIM, such as one that is missing or locked,
            // still reports false.
            return telephony.getSimState() == TelephonyManager.SIM_STATE_READY;
        }

        return false;
    }


    /**
     * Builds a dial intent from a phone number string, keeping only digits and dots.
     *
     * @param anyString anyString
     * @return A ready to use Intent
     */
    public static Intent getDialIntent(String anyString) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        // Every character other than digits and dots is removed, so "+44 (0) 123" becomes
        // "440123", losing the plus sign.
        intent.setData(Uri.parse("tel:" + anyString.replaceAll("[^\\d.]", "")));
        return intent;
    }

}
