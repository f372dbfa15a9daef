// Stands in for the MobileAppTracker (MAT / TUNE) SDK, com.mobileapptracker.MobileAppTracker. There
// is no MAT server here: a measured session is only written to the log with what it would carry.
package com.mobileapptracker;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class MobileAppTracker {
    private static final String TAG = "MobileAppTracker";
    private static MobileAppTracker instance;

    private final String advertiserId;
    private final String conversionKey;
    private volatile String referralSource;
    private volatile String referralUrl;
    private volatile boolean existingUser;
    private volatile String googleAdvertisingId;
    private volatile boolean limitAdTracking;

    private MobileAppTracker(String advertiserId, String conversionKey) {
        this.advertiserId = advertiserId;
        this.conversionKey = conversionKey;
    }

    public static synchronized MobileAppTracker init(Context context, String advertiserId, String conversionKey) {
        instance = new MobileAppTracker(advertiserId, conversionKey);
        return instance;
    }

    public static synchronized MobileAppTracker getInstance() {
        return instance;
    }

    /**
     * Takes the calling package and the link that opened the activity, as the real SDK does.
     */
    public void setReferralSources(Activity activity) {
        referralSource = activity.getCallingPackage();
        referralUrl = activity.getIntent() == null ? null : activity.getIntent().getDataString();
    }

    public void setExistingUser(boolean existingUser) {
        this.existingUser = existingUser;
    }

    public void setGoogleAdvertisingId(String adId, boolean isLATEnabled) {
        googleAdvertisingId = adId;
        limitAdTracking = isLATEnabled;
    }

    public void measureSession() {
        Log.d(TAG, "session: advertiser=" + advertiserId + " conversionKey=" + conversionKey
                + " existingUser=" + existingUser
                + " referralSource=" + referralSource + " referralUrl=" + referralUrl
                + " googleAdId=" + googleAdvertisingId + " limitAdTracking=" + limitAdTracking);
    }
}
