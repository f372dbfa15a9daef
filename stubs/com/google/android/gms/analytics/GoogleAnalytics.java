// Stands in for Google Analytics v4 (Play services), com.google.android.gms.analytics.GoogleAnalytics.
// Nothing is sent anywhere: trackers keep their hits here in memory until dispatchLocalHits drops them.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    final List<Map<String, String>> localHits = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * The tracker configuration resource names the remote property, which has no stand-in.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker(this);
    }

    public void dispatchLocalHits() {
        localHits.clear();
    }
}
