/*
 * Gives subclasses a progress dialog bound to the attached activity. The manager is created in
 * onAttach and dropped in onDetach, so showProgress and hideProgress do nothing while the fragment
 * is detached, for example when an asynchronous callback arrives late.
 */
package com.norsazo.cooper.account;

import android.app.Activity;

import com.norsazo.cooper.ProgressDialogManager;
import com.norsazo.cooper.base.BaseFragment;

public abstract class ProgressFragment extends BaseFragment {

    private ProgressDialogManager progressManager;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        progressManager = new ProgressDialogManager(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        progressManager = null;
    }

    protected void hideProgress() {
        if (progressManager == null) {
            return;
        }
        progressManager.hide();
    }

    protected void showProgress(String message) {
        if (progressManager == null) {
            return;
        }
        progressManager.show(message);
    }
}
