package com.norsazo.cooper.base;

import android.app.Activity;
import android.support.v4.app.ListFragment;

import com.norsazo.cooper.CooperApplication;

import javax.inject.Inject;

/**
 * List fragment counterpart of {@link BaseFragment}: injection, Analytics screen tracking and the
 * host listener.
 */
public abstract class BaseListFragment extends ListFragment implements CooperFragment {

    @Inject Analytics analytics;

    /** See {@link BaseFragment#listener}. */
    protected CooperFragmentListener listener = BaseFragment.DUMMY_LISTENER;

    /**
     * The screen name passed to Analytics on resume; null means the screen is not tracked.
     */
    public abstract String getAnalyticsName();

    @Override
    public String getTitle() {
        return null;
    }

    public Analytics getAnalytics() {
        return analytics;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Injection comes first, so subclasses that override onAttach and call super already have
        // analytics.
        CooperApplication.get(activity).inject(this);
        // Uses the same lookup as BaseFragment, so a parent fragment is preferred over the
        // activity.
        listener = BaseFragment.findListener(this, activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference so a detached fragment never calls into it.
        listener = BaseFragment.DUMMY_LISTENER;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A null name means the screen is not tracked; it is passed on unchanged.
        getAnalytics().trackViewStarting(getAnalyticsName());
    }
}
