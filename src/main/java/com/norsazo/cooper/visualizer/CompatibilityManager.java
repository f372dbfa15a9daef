/*
 * Decides whether the visualizer can run in live camera mode or must fall back to photo mode, and
 * keeps the inputs for that choice in shared preferences. When the stored expiry time has passed,
 * the constructor requests a remote black/white list; the response handler writes a new expiry and
 * a Compatible or Incompatible verdict for this device, or clears the verdict when the device
 * matches neither list. getMostAdvancedVisualizerMode reads that verdict first and only without
 * one falls back to camera presence, the failure count raised by onVisualizerFailure and the modes
 * StringOGL reports. The outcome of that fallback is sent to analytics once per app version code.
 */
package com.norsazo.cooper.visualizer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.util.Log;

import com.norsazo.cooper.R;
import com.norsazo.cooper.base.Analytics;
import com.norsazo.cooper.base.Threading;
import com.norsazo.cooper.infrastructure.AlertDialogs;
import com.norsazo.cooper.infrastructure.HardwareUtils;
import com.norsazo.cooper.infrastructure.network.http.DefaultJsonResponseHandler;
import com.norsazo.cooper.infrastructure.network.http.WebClient;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.string.core.StringOGL;

import java.io.IOException;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

@Singleton
public class CompatibilityManager {
    private static final String TAG = CompatibilityManager.class.getSimpleName();

    public enum VisualizerMode {
        LIVE,
        PHOTO
    }

    /**
     * Gson target for the downloaded list, filled by the serialized names; list entries are used
     * as regular expressions against the device description.
     */
    public static class CompatibilityLists {
        @SerializedName("list-expiry-days")
        private double daysToExpiry;
        @SerializedName("black-list")
        private List<String> blackList;
        @SerializedName("white-list")
        private List<String> whiteList;

        public enum Compatibility {
            UNKNOWN,
            KNOWN_COMPATIBLE,
            KNOWN_INCOMPATIBLE
        }

        public Compatibility getDeviceCompatibility() {
            String deviceDescription = Analytics.getDeviceDescription();
            for (String whiteListedDevice : whiteList) {
                // String.matches needs the whole description to match the pattern; the white list
                // is checked first, so a device matched by both lists counts as compatible.
                if (deviceDescription.matches(whiteListedDevice)) {
                    return Compatibility.KNOWN_COMPATIBLE;
                }
            }
            for (String blackListedDevice : blackList) {
                if (deviceDescription.matches(blackListedDevice)) {
                    return Compatibility.KNOWN_INCOMPATIBLE;
                }
            }
            return Compatibility.UNKNOWN;
        }

        public long getListExpiryTime() {
            // Turns a day count into an absolute time in milliseconds; fractions are allowed, e.g.
            // 1.5 days adds 129,600,000 ms to now, while 0 gives the current time, so any later
            // construction fetches again.
            return new Date().getTime() + Math.round(daysToExpiry * 24d * 60d * 60d * 1000d);
        }
    }

    private static final String FAILURE_COUNT_PREFERENCE = "com.norsazo.cooper.FAILURE_COUNT";
    private static final String VISUALIZER_COMPATIBILITY_PREFERENCE = "com.norsazo.cooper.VISUALIZER_COMPATIBILITY";
    /**
     * Stored values for the verdict preference; an absent value means the device is on neither
     * list.
     */
    private static final String COMPATIBLE = "Compatible";
    private static final String INCOMPATIBLE = "Incompatible";
    private static final String COMPATIBILITY_LIST_EXPIRY_PREFERENCE = "com.norsazo.cooper.COMPATIBILITY_LIST_EXPIRY";
    private static final String VISUALIZER_COMPATIBILITY_REPORTED_VERSION_PREFERENCE = "com.norsazo.cooper.VISUALIZER_COMPATIBILITY_REPORTED_VERSION";

    private final SharedPreferences sharedPreferences;
    private final Analytics analytics;
    private final PackageInfo packageInfo;
    private final Gson gson = new Gson();

    @Inject
    public CompatibilityManager(Resources resources, WebClient webClient, Analytics analytics, @Named("Default") SharedPreferences sharedPreferences, PackageInfo packageInfo) {
        this.sharedPreferences = sharedPreferences;
        this.analytics = analytics;
        this.packageInfo = packageInfo;

        // A missing expiry reads as 0, so the first construction always requests the list; the
        // response is written only to preferences, where later calls to
        // getMostAdvancedVisualizerMode read it.
        if (sharedPreferences.getLong(COMPATIBILITY_LIST_EXPIRY_PREFERENCE, 0) < new Date().getTime()) {
            webClient.get(resources.getString(R.string.compatibilityListUrl), 0, getResponseHandler());
        }
    }

    private DefaultJsonResponseHandler getResponseHandler() {
        return new DefaultJsonResponseHandler() {
            @Override
            public void handleJsonResponse(JsonReader jsonReader) throws IOException {
                // Parsing and preference writes must run off the main thread; a call on it throws
                // AssertionError.
                if (Threading.isOnMainThread()) {
                    throw new AssertionError("JSON responses should NOT be handled on the main thread");
                }

                CompatibilityLists compatibilityLists = gson.fromJson(jsonReader, new TypeToken<CompatibilityLists>() {
                }.getType());

                SharedPreferences.Editor editor = sharedPreferences.edit();

                // Expiry and verdict go into one editor, so the single apply at the end stores
                // them together.
                editor.putLong(COMPATIBILITY_LIST_EXPIRY_PREFERENCE, compatibilityLists.getListExpiryTime());

                switch (compatibilityLists.getDeviceCompatibility()) {
                    case KNOWN_COMPATIBLE:
                        editor.putString(VISUALIZER_COMPATIBILITY_PREFERENCE, COMPATIBLE);
                        break;
                    case KNOWN_INCOMPATIBLE:
                        editor.putString(VISUALIZER_COMPATIBILITY_PREFERENCE, INCOMPATIBLE);
                        break;
                    case UNKNOWN:
                        // Removing the key, rather than storing a third value, makes
                        // getMostAdvancedVisualizerMode fall back to the hardware and failure
                        // checks.
                        editor.remove(VISUALIZER_COMPATIBILITY_PREFERENCE);
                        break;
                }

                editor.apply();
            }

            @Override
            public void handleException(Exception e) {

            }
        };
    }


    /**
     * Records the failure in analytics and in the persistent count, then shows an alert with only
     * an OK button; once the count is above 0, unlisted devices are given photo mode.
     */
    public void onVisualizerFailure(Context context) {
        analytics.trackEvent(Analytics.EventCategory.VISUALIZER, "StringOGLFailure", Analytics.getDeviceDescription());
        incrementVisualizerFailureCount();
        AlertDialogs.newCustomTitleBuilder(context, null, android.R.drawable.ic_dialog_alert)
                .setMessage(R.string.visualizer_failed)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    private void incrementVisualizerFailureCount() {
        // Read-modify-write of the counter, starting from 0 when the key is absent.
        int visualizerFailureCount = sharedPreferences.getInt(FAILURE_COUNT_PREFERENCE, 0);
        ++visualizerFailureCount;
        sharedPreferences.edit()
                .putInt(FAILURE_COUNT_PREFERENCE, visualizerFailureCount)
                .apply();
    }


    /**
     * Visualizer using StringOGL will auto-configure to the most advanced mode supported by the device.  We check if there is a camera
     * present to see if Live is possible.
     * @return The most advanced available visualizer mode.
     */
    public VisualizerMode getMostAdvancedVisualizerMode(Activity activity) {
        //First, use the black-white listed values if present
        String compatibilityLevel = sharedPreferences.getString(VISUALIZER_COMPATIBILITY_PREFERENCE, null);
        // A listed verdict returns at once, skipping the hardware checks, the failure count and
        // the analytics report.
        if (COMPATIBLE.equals(compatibilityLevel)) {
            return VisualizerMode.LIVE;
        } else if (INCOMPATIBLE.equals(compatibilityLevel)) {
            return VisualizerMode.PHOTO;
        }

        //If device is not listed we use whether a camera is present and if the device has had a failure previously
        boolean hasCamera = HardwareUtils.hasCameraHardware(activity);
        boolean recordedFailure = sharedPreferences.getInt(FAILURE_COUNT_PREFERENCE, 0) > 0;
        // A single recorded failure is enough to force photo mode, even on a device with a camera.
        boolean validationFailed = !hasCamera || recordedFailure;


        if (validationFailed) {
            Log.d(TAG, "Visualizer validation failed - hasCamera: " + hasCamera);
            Log.d(TAG, "Visualizer validation failed - recordedFailure: " + recordedFailure);
        }

        StringOGL.VisualisationMode visualizationMode = validationFailed ? StringOGL.VisualisationMode.PHOTO : mostAdvancedVisualisationMode(activity);
        trackValidationAnalytics(visualizationMode);

        // STANDARD and LITE both map to LIVE; only PHOTO maps to PHOTO.
        return visualizationMode == StringOGL.VisualisationMode.PHOTO ? VisualizerMode.PHOTO : VisualizerMode.LIVE;
    }

    /**
     * Picks STANDARD over LITE when both are reported, and PHOTO when the set holds neither.
     */
    public static StringOGL.VisualisationMode mostAdvancedVisualisationMode(Activity activity) {
        EnumSet<StringOGL.VisualisationMode> visualisationModes = StringOGL.getVisualisationModes(activity);

        StringOGL.VisualisationMode visualisationMode = StringOGL.VisualisationMode.PHOTO;
        if (visualisationModes.contains(StringOGL.VisualisationMode.STANDARD)) {
            visualisationMode = StringOGL.VisualisationMode.STANDARD;
        } else if (visualisationModes.contains(StringOGL.VisualisationMode.LITE)) {
            visualisationMode = StringOGL.VisualisationMode.LITE;
        }

        return visualisationMode;
    }

    private void trackValidationAnalytics(StringOGL.VisualisationMode visualizationMode) {
        int previousVersion = sharedPreferences.getInt(VISUALIZER_COMPATIBILITY_REPORTED_VERSION_PREFERENCE, 0);
        // A null package info counts as version 0, which equals the default for a never-reported
        // version, so with nothing stored no event is sent.
        int currentVersion = (packageInfo == null) ? 0 : packageInfo.versionCode;

        // Reports at most once per version code; moving to any different code, up or down, sends
        // one more report.
        if (previousVersion != currentVersion) {
            analytics.trackEvent(Analytics.EventCategory.VISUALIZER, String.format("Most advanced mode supported: %s", visualizationMode.toString()), Analytics.getDeviceDescription());
            sharedPreferences.edit()
                    .putInt(VISUALIZER_COMPATIBILITY_REPORTED_VERSION_PREFERENCE, currentVersion)
                    .apply();
        }
    }
}
