/*
 * Runs the checkout flow in a single activity by swapping fragments into one frame: first the
 * saved-SKU list, then optionally an account screen, then a web view of the online basket.
 * Fragments report user actions through the CheckoutControlListener callbacks. The
 * OnlineBasketController reports the result of pushing local SKUs to the online basket through the
 * listener registered in onCreate and cleared in onDestroy. A progress dialog covers the upload,
 * and errors are posted to the Bus as ErrorEvents. Two flags track back navigation inside the web
 * view and whether the checkout success page has been reached.
 */
package com.norsazo.cooper.commerce;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.norsazo.cooper.ErrorEvent;
import com.norsazo.cooper.ProgressDialogManager;
import com.norsazo.cooper.R;
import com.norsazo.cooper.account.errors.AccountError;
import com.norsazo.cooper.account.errors.NetworkError;
import com.norsazo.cooper.base.Analytics;
import com.norsazo.cooper.base.BaseActivity;
import com.norsazo.cooper.base.CooperFragment;
import com.norsazo.cooper.commerce.account.AccountController;
import com.norsazo.cooper.commerce.account.AccountFragment;
import com.squareup.otto.Bus;

import javax.inject.Inject;

/**
 * Wraps the {@link SavedSkusFragment}, {@link com.norsazo.cooper.commerce.account.AccountFragment} and
 * {@link com.norsazo.cooper.commerce.CheckoutWebViewFragment} to implement checkout workflow.
 */
public class CheckoutActivity extends BaseActivity
    implements FragmentManager.OnBackStackChangedListener, CheckoutFragment.CheckoutControlListener,
               OnlineBasketController.OnlineBasketListener {
    private static final String TAG = "CheckoutActivity";

    @Inject
    AccountController accountController;
    @Inject
    OnlineBasketController onlineBasketController;
    @Inject
    Bus bus;

    private ProgressDialogManager progressManager = new ProgressDialogManager(this);

    private boolean userNavigatedBack = false;
    private boolean checkoutCompleted = false;


    /**
     * Returns true only when the commerceDomain string resource has at least one character.
     */
    public static boolean canOrderEcommerceProducts(Context context) {
        return context.getResources().getString(R.string.commerceDomain).length() != 0;
    }


    public static Intent createIntent(Context context) {
        return new Intent(context, CheckoutActivity.class);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered so that each back-stack change updates the soft input mode and the title to
        // match the new top fragment.
        getSupportFragmentManager().addOnBackStackChangedListener(this);
        onlineBasketController.setListener(this);

        FrameLayout fragmentFrame = new FrameLayout(this);
        fragmentFrame.setId(R.id.fragment_frame);
        // The frame is built in code and given the fragment_frame id, which showFragment and
        // getTopFragment both address.
        setContentView(fragmentFrame);

        // On recreation the fragment manager restores the earlier fragments, so the list is added
        // only on first creation, and it is not put on the back stack.
        if (savedInstanceState == null) {
            showFragment(new SavedSkusFragment(), false);
        }

        // getTopFragment assumes the frame already holds a CooperFragment, which the synchronous
        // showFragment guarantees on first creation.
        setTitle(getTopFragment().getTitle());
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        onlineBasketController.setListener(null);
    }

    private void showFragment(Fragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_frame, fragment);
        if(addToBackStack) transaction.addToBackStack(null);
        transaction.commit();
        // Runs the transaction immediately so that getTopFragment called right afterwards sees the
        // new fragment.
        getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * The cast requires every fragment placed in the frame to be a CooperFragment.
     */
    private CooperFragment getTopFragment() {
        return (CooperFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_frame);
    }

    private void setSoftInputMode() {
        // The web view fragment gets a window that resizes above the keyboard; every other
        // fragment gets panning.
        if(getTopFragment() instanceof CheckoutWebViewFragment)
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        else
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override public void onBackStackChanged() {
        setSoftInputMode();
        setTitle(getTopFragment().getTitle());
    }

    /**
     * Completion arrives later through onFinishAddingProductsToBasket or onFailWithError, and both
     * of them hide this progress dialog.
     */
    private void startCheckout() {
        getAnalytics().trackEvent(Analytics.EventCategory.COMMERCE, "AddingItemsToOnlineBasket", null);
        progressManager.show(getString(R.string.commerce_preparing_order));
        onlineBasketController.addLocalSkusToOnlineBasket();
    }

    @Override public void onStartCheckout() {
        // With stored credentials the log-in step is skipped; otherwise an account screen without
        // a skip option is pushed onto the back stack.
        if (accountController.hasStoredCredentials()) {
            startCheckout();
        }
        else {
            showFragment(AccountFragment.newInstance(AccountFragment.ShowSkipLogIn.NO), true);
        }
    }

    @Override public void onLogInSuccess() {
        // Pops the account fragment pushed in onStartCheckout, so back from the later web view
        // returns to the saved-SKU list.
        getSupportFragmentManager().popBackStack();
        startCheckout();
    }

    @Override public void onSkipLogIn() {
        startCheckout();
    }

    @Override public void onFinishAddingProductsToBasket(OnlineBasketController onlineBasketController) {
        progressManager.hide();
        getAnalytics().trackEvent(Analytics.EventCategory.COMMERCE, "FinishedAddingItemsToOnlineBasket", null);
        // The basket page is pushed onto the back stack, above the saved-SKU list.
        showFragment(CheckoutWebViewFragment.newInstance(onlineBasketController.uriForShoppingBasket()), true);
    }

    @Override public void onFailWithError(OnlineBasketController onlineBasketController, AccountError accountError) {
        progressManager.hide();
        getAnalytics()
            .trackEvent(Analytics.EventCategory.COMMERCE, "OnlineBasketError",
                        accountError.getInternalLogMessage(getResources()));
        // Network errors show their own localised description; every other error shows the general
        // basket message.
        if (accountError instanceof NetworkError) {
            bus.post(new ErrorEvent(this, accountError.getLocalisedErrorDescription(getResources())));
        }
        else {
            showGeneralErrorMessage();
        }
    }

    @Override public String getAnalyticsName() {
        return null;
    }

    @Override public void onCheckoutWebPageLoaded(Uri uri) {
        // Any page other than the basket that was reached by moving forward updates the local
        // basket. A load caused by the back button does not, and the flag set in onBackPressed is
        // reset by this next load.
        if (!uri.equals(onlineBasketController.uriForShoppingBasket()) && !userNavigatedBack) {
            onlineBasketController.updateLocalBasket();
        }

        userNavigatedBack = false;

        // A prefix match, so a success URI with extra path or query text still counts and marks
        // the checkout as completed.
        if (uri.toString().startsWith(onlineBasketController.uriForCheckoutSuccess().toString())) {
            getAnalytics().trackEvent(Analytics.EventCategory.COMMERCE, "CheckoutSuccess", null);
            checkoutCompleted = true;
        }
    }

    @Override public void onCheckoutWebPageReceivedError(int errorCode, String description) {
        // For example, code 5 with "timeout" gives "5: timeout".
        String msg = String.format("%d: %s", errorCode, description);
        getAnalytics().trackEvent(Analytics.EventCategory.COMMERCE, "FailedToLoadWebPage", msg);
        Log.e(TAG, String.format("Failed to load web page:  %s", msg));
        showGeneralErrorMessage();
    }

    private void showGeneralErrorMessage() {
        bus.post(new ErrorEvent(this, getString(R.string.error_message_general_basket_error)));
    }

    @Override public void onBackPressed() {
        // finish() does not end this method, so the press is still handled below.
        if (checkoutCompleted) {
            finish();
        }
        CooperFragment topFragment = getTopFragment();
        // A navigable fragment that can go back consumes the press within its own history.
        if (topFragment instanceof Navigable) {
            Navigable navigable = (Navigable) topFragment;
            if (navigable.canGoBack()) {
                userNavigatedBack = true;
                navigable.goBack();
            }
            else {
                // Otherwise navigate back or close the activity
                super.onBackPressed();
            }
        }
        else {
            // If the top fragment isn't navigable then navigate back or close the activity
            super.onBackPressed();
        }
    }

    @Override public boolean isModalWorkflow() {
        return true;
    }


    /**
     * Lets a fragment handle back presses itself; onBackPressed checks canGoBack before calling
     * goBack.
     */
    public interface Navigable {
        boolean canGoBack();

        void goBack();
    }
}
