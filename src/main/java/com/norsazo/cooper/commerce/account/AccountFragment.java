/*
 * Shows either the log-in form or the logged-in account details inside the checkout flow, and
 * drives log in, log out, account creation and skipping through AccountController. When the view
 * is created it checks for stored credentials. If there are some, it shows placeholder account
 * details and logs in with them; otherwise it shows the log-in form. Log-in results arrive through
 * BasicLogInHandler subclasses, which show a progress dialog, swap the two layouts, record
 * analytics events and post errors to the bus. After a manual log in or any log out, the basket's
 * local prices are refreshed, and a manual log in also notifies the checkout listener.
 */
package com.norsazo.cooper.commerce.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.norsazo.cooper.ErrorEvent;
import com.norsazo.cooper.ProgressDialogManager;
import com.norsazo.cooper.R;
import com.norsazo.cooper.account.errors.AccountError;
import com.norsazo.cooper.account.errors.ServerSpecifiedError;
import com.norsazo.cooper.base.Analytics;
import com.norsazo.cooper.commerce.CheckoutFragment;
import com.norsazo.cooper.commerce.OnlineBasketController;
import com.norsazo.cooper.commerce.account.errors.CommerceNetworkError;
import com.norsazo.cooper.infrastructure.AlertDialogs;
import com.squareup.otto.Bus;

import javax.inject.Inject;

public class AccountFragment extends CheckoutFragment {

    /**
     * Bundle key for the skip-button flag; newInstance writes it and onCreate reads it.
     */
    private static final String SHOW_SKIP_LOG_IN_ARG = "com.norsazo.cooper.SHOW_SKIP_LOG_IN";

    @Inject AccountController accountController;
    @Inject OnlineBasketController basketController;
    @Inject Bus bus;

    /**
     * Created in onAttach and cleared in onDetach. showProgress and hideProgress skip the call
     * while it is null, so callbacks that arrive after detaching do nothing to the dialog.
     */
    private ProgressDialogManager progressManager;
    private ViewGroup logInLayout;
    private EditText passwordBox;
    private EditText usernameBox;
    private ViewGroup logOutLayout;
    private TextView loggedInEmail;
    private TextView loggedInName;
    private TextView loggedInNumber;
    /**
     * Stays false when the fragment has no arguments, as when AccountActivity creates it with the
     * no-arg constructor, so the skip controls are hidden.
     */
    private boolean showSkipLogIn;

    public enum ShowSkipLogIn { YES, NO }

    public static AccountFragment newInstance (ShowSkipLogIn showSkipLogInButton) {
        AccountFragment fragment = new AccountFragment();
        Bundle arguments = new Bundle();
        // Only YES stores true; both NO and a null argument store false.
        arguments.putBoolean(SHOW_SKIP_LOG_IN_ARG, showSkipLogInButton == ShowSkipLogIn.YES);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public String getTitle() {
        return getString(R.string.title_fragment_account);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            showSkipLogIn = arguments.getBoolean(SHOW_SKIP_LOG_IN_ARG, false);
        }
    }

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

    @Override
    public View onCreateView (LayoutInflater inflater, @Nullable ViewGroup container,
                              @Nullable Bundle savedInstanceState) {
        return LayoutInflater.from(getActivity()).inflate(R.layout.fragment_account, container, false);
    }

    @Override
    public void onViewCreated (View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        logInLayout = (ViewGroup) view.findViewById(R.id.layout_log_in_controls);
        usernameBox = (EditText) view.findViewById(R.id.edit_text_username);
        passwordBox = (EditText) view.findViewById(R.id.edit_text_password);
        logOutLayout = (ViewGroup) view.findViewById(R.id.layout_log_out_controls);
        loggedInEmail = (TextView) view.findViewById(R.id.text_view_email);
        loggedInName = (TextView) view.findViewById(R.id.text_view_account_name);
        loggedInNumber = (TextView) view.findViewById(R.id.text_view_account_number);

        passwordBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's Go action starts a log in. Returning false for any other
                // action leaves it to default handling.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    startLogIn();
                    return true;
                }
                return false;
            }
        });

        view.findViewById(R.id.action_button_log_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLogIn();
            }
        });

        view.findViewById(R.id.button_create_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createAccount();
            }
        });

        // Without the flag the whole skip area is hidden, rather than being left visible without a
        // listener.
        if (showSkipLogIn) {
            view.findViewById(R.id.button_skip_log_in).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    skipLogIn();
                }
            });
        } else {
            view.findViewById(R.id.skip_log_in_controls).setVisibility(View.GONE);
        }

        view.findViewById(R.id.action_button_log_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLogOut();
            }
        });

        if (accountController.hasStoredCredentials()) {
            // If there are stored credentials then show an intermediate user account and the progress dialog until
            // we've logged in.
            showLogOutControls(new UserAccount("", "", "", "", true, ""));
            // When DDCAccountController already has a cached account from this session, it answers
            // at once without calling onPreLogIn, so no progress dialog appears in that case.
            accountController.logInWithStoredCredentials(new BasicLogInHandler() {
                @Override
                protected String getLoggingInMessage() {
                    return getString(R.string.commerce_getting_account_details);
                }

                @Override
                public void onFinish(UserAccount userAccount, AccountError error) {
                    // A finish with neither an account nor an error matches neither branch and
                    // leaves the current layout in place.
                    if (userAccount != null && error == null) {
                        // Filling the form means the same details are still in place if the user
                        // logs out and wants to log in again.
                        usernameBox.setText(userAccount.username);
                        passwordBox.setText(userAccount.password);
                        showLogOutControls(userAccount);
                        hideProgress();
                        // The warning dialog shows the server's own not-live message.
                        if (!userAccount.pricingLive) {
                            showPricingNotLiveMessage(userAccount.pricingNotLiveMessage);
                        }
                    } else if (error != null) {
                        handleLogInError(error);
                        // Falls back to the form, because otherwise the placeholder details shown
                        // earlier would stay on screen.
                        showLogInControls();
                    }
                }
            });
        } else {
            showLogInControls();
        }
    }

    private void hideProgress () {
        if (progressManager != null) progressManager.hide();
    }

    private void showProgress (String message) {
        if (progressManager != null) progressManager.show(message);
    }

    private void startLogIn () {
        String username = usernameBox.getText().toString();
        String password = passwordBox.getText().toString();
        // An empty username or password does nothing at all: no request is sent, no message is
        // shown, and the keyboard stays open.
        if (username.length() > 0 && password.length() > 0) {
            // Hide the soft keyboard
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hiding the keyboard uses the decor view's window token, so it works whichever field
            // has focus.
            inputManager.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);

            accountController.logInWithCredentials(username, password, new BasicLogInHandler() {
                @Override
                public String getLoggingInMessage() {
                    return getString(R.string.commerce_logging_in);
                }

                @Override
                public void onFinish(UserAccount userAccount, AccountError error) {
                    // The first branch needs both an account and no error. DDCAccountController
                    // supplies a non-null error on every other outcome, which handleLogInError
                    // needs for its analytics message.
                    if (userAccount != null && error == null) {
                        getAnalytics().trackEvent(Analytics.EventCategory.COMMERCE, "LogInSuccess", null);
                        showLogOutControls(userAccount);
                        hideProgress();
                        // The inherited checkout listener is notified before the local basket
                        // prices are refreshed for the new account.
                        checkoutControlListener.onLogInSuccess();
                        basketController.updateLocalPrices();
                        if (!userAccount.pricingLive) {
                            showPricingNotLiveMessage(userAccount.pricingNotLiveMessage);
                        }
                    } else {
                        // We have an error.
                        handleLogInError(error);
                    }
                }
            });
        }
    }

    private void showPricingNotLiveMessage (String pricingNotLiveMessage) {
        // Uses a custom title builder with the system alert icon. The OK button has no listener,
        // so it just closes the dialog.
        AlertDialog.Builder dialogBuilder = AlertDialogs.newCustomTitleBuilder(getActivity(), getString(R.string.commerce_user_pricing_warning), android.R.drawable.ic_dialog_alert);
        dialogBuilder.setMessage(pricingNotLiveMessage);
        dialogBuilder.setNegativeButton(getString(android.R.string.ok), null);
        dialogBuilder.show();
    }

    private void createAccount () {
        // Opens the sign-up page URI returned by the controller in whatever app handles
        // ACTION_VIEW for it.
        Intent intent = new Intent(Intent.ACTION_VIEW, accountController.uriForCreatingAccount());
        startActivity(intent);
    }

    private void skipLogIn () {
        checkoutControlListener.onSkipLogIn();
    }

    private void startLogOut () {
        // The progress dialog is shown here directly because logOut has no pre-step callback.
        showProgress(getString(R.string.commerce_logging_out));
        accountController.logOut(new AccountController.LogOutHandler() {
            @Override
            public void onFinish() {
                // Runs on both success and failure of the log-out request, since
                // DDCAccountController clears the stored credentials either way.
                getAnalytics().trackEvent(Analytics.EventCategory.COMMERCE, "LogOutSuccess", null);
                showLogInControls();
                hideProgress();
                basketController.updateLocalPrices();
            }
        });
    }

    private void handleLogInError (AccountError error) {
        hideProgress();
        getAnalytics().trackEvent(Analytics.EventCategory.COMMERCE, "LogInError", error.getInternalLogMessage(getResources()));
        // Server-specified and network errors show their own localised description; every other
        // error type shows the generic log-in error string.
        if (error instanceof ServerSpecifiedError || error instanceof CommerceNetworkError) {
            bus.post(new ErrorEvent(getActivity(), error.getLocalisedErrorDescription(getResources())));
        } else {
            bus.post(new ErrorEvent(getActivity(), getString(R.string.general_log_in_error)));
        }
    }

    private void showLogInControls() {
        // INVISIBLE rather than GONE keeps the hidden layout's space in its parent.
        logOutLayout.setVisibility(View.INVISIBLE);
        logInLayout.setVisibility(View.VISIBLE);
    }

    private void showLogOutControls(UserAccount logInResponse) {
        loggedInEmail.setText(logInResponse.username);
        loggedInName.setText(logInResponse.accountName);
        loggedInNumber.setText(logInResponse.accountNumber);
        logInLayout.setVisibility(View.INVISIBLE);
        logOutLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Provides the shared onPreLogIn for both log-in paths. A true flag shows a progress dialog
     * with the subclass's message. A false flag means no log in will happen, so the form is shown.
     */
    private abstract class BasicLogInHandler implements AccountController.LogInHandler {
        @Override
        public void onPreLogIn(boolean loggingIn) {
            if (loggingIn) {
                showProgress(getLoggingInMessage());
            } else {
                showLogInControls();
            }
        }

        protected abstract String getLoggingInMessage ();
    }

    @Override
    public String getAnalyticsName() {
        return "YourAccount";
    }

}
