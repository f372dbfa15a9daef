/*
 * Base class for checkout fragments that holds a listener: it is the host activity while attached,
 * if that activity implements CheckoutControlListener, and a no-op listener otherwise. This lets
 * subclasses call it at any time without null checks.
 */
package com.norsazo.cooper.commerce;

import android.app.Activity;
import android.net.Uri;

import com.norsazo.cooper.base.BaseFragment;

public abstract class CheckoutFragment extends BaseFragment {

    /**
     * Starts as the no-op listener, so calls made before attachment do nothing.
     */
    protected CheckoutControlListener checkoutControlListener = DUMMY_LISTENER;

    private static final CheckoutControlListener DUMMY_LISTENER = new CheckoutControlListener() {
        @Override public void onStartCheckout() {
        }

        @Override public void onLogInSuccess() {
        }

        @Override public void onSkipLogIn() {
        }

        @Override public void onCheckoutWebPageLoaded(Uri uri) {
        }

        @Override public void onCheckoutWebPageReceivedError(int errorCode, String description) {
        }
    };

    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);
        // If the host does not implement the interface, the no-op listener stays in place.
        if (activity instanceof CheckoutControlListener) {
            checkoutControlListener = (CheckoutControlListener) activity;
        }
    }

    @Override public void onDetach() {
        super.onDetach();
        // Reset so that callbacks from a detached fragment reach no activity.
        checkoutControlListener = DUMMY_LISTENER;
    }

    public interface CheckoutControlListener {
        void onStartCheckout();

        void onLogInSuccess();

        void onSkipLogIn();

        void onCheckoutWebPageLoaded(Uri uri);

        void onCheckoutWebPageReceivedError(int errorCode, String description);
    }
}
