package com.norsazo.cooper;

import android.app.Activity;

/**
 * Interface which provides methods that can be called when various activity change state.
 *
 */
public interface ConversionTracker {

    /**
     * Called from an activity's onResume so the implementation can record the activity becoming
     * visible.
     */
    public void trackActivityOnResume(Activity activity);

    public void trackActivityOnCreate(Activity activity);
}
