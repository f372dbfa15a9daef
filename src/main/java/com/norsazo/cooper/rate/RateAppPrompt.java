/*
 * Decides on each launch whether to show the rate-the-app dialog and records the user's answer,
 * keeping all state in a private SharedPreferences file. Call the setters before init. init
 * increments a launch counter, stores the first-launch time once, and shows the dialog when both
 * the launch and day thresholds are met. onClick then updates the same preferences for the chosen
 * option: rating through the market app or declining stops future prompts, reminding restarts both
 * counters, and the social options only delegate to SocialEngagement.
 */
package com.norsazo.cooper.rate;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.norsazo.cooper.connect.SocialEngagement;

public class RateAppPrompt {

    private static final String TAG = "RateAppPrompt";

    private FragmentActivity hostActivity;
    private SharedPreferences preferences;

    private SocialEngagement socialEngagement;

    /**
     * Both thresholds default to zero, so if the setters are never called, init shows the dialog
     * on the first launch.
     */
    private long minLaunchesUntilPrompt = 0;
    private long minDaysUntilPrompt = 0;
    private boolean debug = false;

    public RateAppPrompt(FragmentActivity activity, SocialEngagement socialEngagement) {
        this.hostActivity = activity;
        this.socialEngagement = socialEngagement;
        preferences = hostActivity.getSharedPreferences(RateAppPromptPreferences.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void setMinLaunchesUntilPrompt(long minLaunchesUntilPrompt) {
        this.minLaunchesUntilPrompt = minLaunchesUntilPrompt;
    }

    public void setMinDaysUntilPrompt(long minDaysUntilPrompt) {
        this.minDaysUntilPrompt = minDaysUntilPrompt;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void init() {
        // Debug mode shows the dialog every time and leaves the counters and the don't-show flag
        // untouched.
        if (debug) {
            showDialog();
            return;
        }

        // Check if the dialog should be shown
        if (preferences.getBoolean(RateAppPromptPreferences.PREF_DONT_SHOW_AGAIN, false)) {
            return ;
        }

        // Increment launch counter
        SharedPreferences.Editor editor = preferences.edit();

        long launchCount = preferences.getLong(RateAppPromptPreferences.PREF_LAUNCH_COUNT, 0) + 1;
        editor.putLong(RateAppPromptPreferences.PREF_LAUNCH_COUNT, launchCount);

        // Get date of first launch
        Long dateFirstLaunch = preferences.getLong(RateAppPromptPreferences.PREF_DATE_FIRST_LAUNCH, 0);
        // Zero means no first-launch time was stored yet, so the current time becomes the start of
        // the waiting period.
        if (dateFirstLaunch == 0) {
            dateFirstLaunch = System.currentTimeMillis();
            editor.putLong(RateAppPromptPreferences.PREF_DATE_FIRST_LAUNCH, dateFirstLaunch);
        }

        // Wait at least n days before opening
        if (launchCount >= minLaunchesUntilPrompt) {
            // Days are converted to milliseconds in long arithmetic. For example, 3 days is 3 *
            // 86,400,000 = 259,200,000 ms after the first launch.
            if (System.currentTimeMillis() >= dateFirstLaunch + (minDaysUntilPrompt * 24 * 60 * 60 * 1000)) {
                showDialog();
            }
        }

        // The incremented count and the first-launch time are saved whether or not the dialog was
        // shown.
        editor.commit();
    }
    private void showDialog() {
        new RateAppPromptDialogFragment().show(hostActivity.getSupportFragmentManager(), "RateAppPromptDialogFragment");
    }

    public void onClick(DialogFragment dialog, RateAppPromptDialogFragment.SelectedOption option) {
        SharedPreferences.Editor editor = preferences.edit();

        switch(option) {
            case RATE:
                // Launch Google Play to allow user to review the application
                Uri uri = Uri.parse("market://details?id=" + hostActivity.getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // The market intent is started only if some activity can handle it. Otherwise the
                // store's web page is opened, and in that branch the don't-show flag is not set.
                if (hostActivity.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                    hostActivity.startActivity(intent);
                    editor.putBoolean(RateAppPromptPreferences.PREF_DONT_SHOW_AGAIN, true);
                } else {
                    Log.d(TAG, "Could not open Google Play to review the app");
                    Uri storeUri = Uri.parse("http://play.google.com/store/apps/details?id=" + hostActivity.getPackageName());
                    Intent googlePlay = new Intent(Intent.ACTION_VIEW, storeUri);
                    hostActivity.startActivity(googlePlay);
                }
                break;
            case REMIND:
                // Resetting both values restarts the waiting period, so the prompt returns only
                // after both thresholds are met again.
                editor.putLong(RateAppPromptPreferences.PREF_DATE_FIRST_LAUNCH, System.currentTimeMillis());
                editor.putLong(RateAppPromptPreferences.PREF_LAUNCH_COUNT, 0);
                break;
            case NO_THANKS:
                // Dont show again!
                editor.putBoolean(RateAppPromptPreferences.PREF_DONT_SHOW_AGAIN, true);
                break;
            case TWITTER:
                socialEngagement.followOnTwitter(hostActivity);
                break;
            case FACEBOOK:
                socialEngagement.likeOnFacebook(hostActivity);
                break;
        }

        editor.commit();
        dialog.dismiss();
    }

}
