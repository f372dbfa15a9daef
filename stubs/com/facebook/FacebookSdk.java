// Stands in for the Facebook SDK's com.facebook.FacebookSdk: keeps the settings the app makes;
// no app events are sent.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static volatile String applicationId;

    public static void setApplicationId(String applicationId) {
        FacebookSdk.applicationId = applicationId;
    }

    public static String getApplicationId() {
        return applicationId;
    }

    /**
     * Stored where the real SDK keeps it, so it lasts across launches.
     */
    public static void setLimitEventAndDataUsage(Context context, boolean limitEventUsage) {
        context.getSharedPreferences("com.facebook.sdk.appEventPreferences", Context.MODE_PRIVATE)
                .edit().putBoolean("limitEventUsage", limitEventUsage).apply();
    }
}
