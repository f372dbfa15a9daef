package com.norsazo.cooper.base;

import android.app.Activity;
import android.support.v4.app.DialogFragment;

import com.norsazo.cooper.CooperApplication;

import javax.inject.Inject;

/**
 * Dialog fragment with dependency injection and Analytics screen tracking.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    @Inject Analytics analytics;

    /**
     * The screen name passed to Analytics on resume; null means the dialog is not tracked.
     */
    public abstract String getAnalyticsName();

    public Analytics getAnalytics() {
        return analytics;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Injection happens on attach, before onCreate, so analytics is set for every later
        // callback.
        CooperApplication.get(activity).inject(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A null name means the dialog is not tracked; it is passed on unchanged.
        getAnalytics().trackViewStarting(getAnalyticsName());
    }
}
