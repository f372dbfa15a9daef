/*
 * Shows an email and password form and logs the user in through the AccountController chosen by
 * the AccountType argument. Stored credentials are tried on every resume, and typed credentials
 * are tried when the user submits. Typed input is first checked locally with validateLogin;
 * failures mark fields invalid and post an ErrorEvent on the bus. Both login paths share a handler
 * whose onPreLogIn shows the progress dialog when rendered is true. Its onFinish hides the dialog
 * and then either notifies the listener or posts an error. The bus and factory must be injected
 * before getAccountController is first called.
 */
package com.norsazo.cooper.account;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norsazo.cooper.ErrorEvent;
import com.norsazo.cooper.R;
import com.norsazo.cooper.account.errors.AccountError;
import com.norsazo.cooper.account.errors.UserDisplayableError;
import com.norsazo.cooper.base.Analytics;
import com.norsazo.cooper.base.Keyboard;
import com.norsazo.cooper.views.FormView;
import com.squareup.otto.Bus;

import javax.inject.Inject;

/**
 * A fragment to log the user in to an account, providing access to the rest of the app.
 */
public class LogInFragment extends ProgressFragment {

    /**
     * Key under which newInstance stores the account type and getAccountController reads it.
     */
    private static final String ACCOUNT_CONTROLLER_TYPE_ARG = "com.norsazo.ACCOUNT_CONTROLLER_TYPE";
    /**
     * No-op listener used whenever no real listener is attached, so onFinish can always call
     * logInListener without a null check.
     */
    private LogInFragmentListener DUMMY_LISTENER = new LogInFragmentListener() {
        @Override
        public void onLogInSuccess() {

        }
    };

    private FormView emailFormView;
    private FormView passwordFormView;

    /**
     * The fragment must be created through this method; otherwise getAccountController finds no
     * arguments and returns null.
     */
    public static LogInFragment newInstance(AccountType accountType) {
        LogInFragment fragment = new LogInFragment();
        Bundle args = new Bundle();
        args.putSerializable(ACCOUNT_CONTROLLER_TYPE_ARG, accountType);
        fragment.setArguments(args);
        return fragment;
    }

    private LogInFragmentListener logInListener = DUMMY_LISTENER;

    private AccountController accountController;

    @Inject
    Bus bus;

    @Inject
    AccountControllerFactory accountControllerFactory;

    /**
     * The type is read once and the controller is cached, so later argument changes are ignored.
     * Without arguments the result is null and nothing is cached.
     */
    private AccountController getAccountController() {
        // Lazily created from the fragment arguments on first use.
        if (accountController == null) {
            Bundle args = getArguments();
            if (args != null) {
                accountController = accountControllerFactory.getAccountControllerWithType((AccountType) args.getSerializable(ACCOUNT_CONTROLLER_TYPE_ARG));
            }
        }
        return accountController;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The activity takes priority; the target fragment is used only when the activity is not a
        // listener.
        if (activity instanceof LogInFragmentListener) {
            logInListener = (LogInFragmentListener) activity;
        } else if (getTargetFragment() instanceof LogInFragmentListener) {
            logInListener = (LogInFragmentListener) getTargetFragment();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Restores the no-op listener so a login that finishes after detach does not call back
        // into the old activity.
        logInListener = DUMMY_LISTENER;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return LayoutInflater.from(getActivity()).inflate(R.layout.fragment_log_in, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.login_prompt_text)).setText(getAccountController().getLogInPromptRes());

        emailFormView = (FormView) view.findViewById(R.id.email_field);
        passwordFormView = (FormView) view.findViewById(R.id.password_field);

        emailFormView.setIsOptional(false);
        // Finishing entry in the email field moves focus to the password field.
        emailFormView.setFormViewListener(new FormView.FormViewListener() {
            @Override
            public void formViewFinishedEntry(FormView view) {
                passwordFormView.requestFocus();
            }
        });

        passwordFormView.setIsOptional(false);
        passwordFormView.setFormViewListener(new FormView.FormViewListener() {
            @Override
            public void formViewFinishedEntry(FormView view) {
                // Finishing the password field takes the same path as the log in button, after
                // hiding the keyboard and clearing focus.
                Keyboard.hideKeyboard(view);
                view.clearFocus();
                startSignIn();
            }
        });

        view.findViewById(R.id.log_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSignIn();
            }
        });
        view.findViewById(R.id.register_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Registration is started for the same account type as this login screen.
                startActivity(RegistrationActivity.getIntent(getActivity(), getAccountController().getAccountType()));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, for example after returning from registration, so stored
        // credentials are retried each time the fragment becomes visible.
        if (getAccountController().hasStoredCredentials()) {
            getAccountController().logInWithStoredCredentials(getLogInHandler());
        }
    }

    @Override
    public String getTitle() {
        return null;
    }

    private void startSignIn() {
        // Tracked before validation, so every attempt is counted, including attempts that fail
        // locally.
        getAnalytics().trackEvent(Analytics.EventCategory.BUTTON, "AccountLogIn", null);

        // Only EMAIL and PASSWORD are filled; validateLogin decides which of them must be present.
        FormData formData = new FormData();
        formData.put(AccountController.AccountField.EMAIL, emailFormView.getValue());
        formData.put(AccountController.AccountField.PASSWORD, passwordFormView.getValue());
        FormData.ValidationResult validationResult = getAccountController().validateLogin(formData);
        if (validationResult.getState() == FormData.ValidationResult.State.SUCCESS) {
            attemptLogin(formData);
        } else {
            // One count event and then one event per failed field. Example: with both fields
            // empty, the count is 2 and two field events follow.
            getAnalytics().trackEvent(Analytics.EventCategory.ACCOUNT, "LogInFailedLocalValidation", (long) validationResult.getFailedFields().size());
            for (AccountController.AccountField failedField : validationResult.getFailedFields()) {
                getAnalytics().trackEvent(Analytics.EventCategory.ACCOUNT, "LogInFailedLocalValidationField", failedField.toString());
            }
            // A field not in the failed set is set valid again, which clears any marking from an
            // earlier attempt.
            emailFormView.setIsValid(!validationResult.getFailedFields().contains(AccountController.AccountField.EMAIL));
            passwordFormView.setIsValid(!validationResult.getFailedFields().contains(AccountController.AccountField.PASSWORD));
            // The text comes from the ValidationResult, such as the invalid-fields message when a
            // value is empty.
            bus.post(new ErrorEvent(getActivity(), validationResult.getFailureMessage(getResources())));
        }
    }

    private void attemptLogin(FormData formData) {
        // Uses the decor view because focus may be in either field or in neither.
        Keyboard.hideKeyboard(getActivity().getWindow().getDecorView());

        getAccountController().logInWithCredentials(formData, getLogInHandler());
    }

    private AccountController.LogInHandler getLogInHandler() {
        // A new handler is created for each login, and it reaches the fragment's current listener
        // and progress dialog.
        return new BasicLogInHandler() {
            @Override
            public String getLoggingInMessage() {
                return getString(R.string.log_in_progress_message);
            }

            @Override
            public void onFinish(AccountError error) {
                // A null error means success, as defined by the LogInHandler contract.
                if (error == null) {
                    getAnalytics().trackEvent(Analytics.EventCategory.ACCOUNT, "LogInSuccess", null);
                    // The dialog is hidden before the listener is told, because the listener may
                    // move away from this screen.
                    hideProgress();
                    logInListener.onLogInSuccess();
                } else {
                    handleLogInError(error);
                }
            }
        };
    }

    /**
     * The error is always logged with its internal message. The user sees its localised text only
     * when it is a UserDisplayableError, and a general log-in message otherwise.
     */
    private void handleLogInError(AccountError error) {
        hideProgress();
        getAnalytics().trackEvent(Analytics.EventCategory.ACCOUNT, "LogInError", error.getInternalLogMessage(getResources()));
        if (error instanceof UserDisplayableError) {
            UserDisplayableError userDisplayableError = (UserDisplayableError) error;
            bus.post(new ErrorEvent(getActivity(), userDisplayableError.getLocalisedErrorDescription(getResources())));
        } else {
            bus.post(new ErrorEvent(getActivity(), getString(R.string.general_log_in_error)));
        }
    }

    private abstract class BasicLogInHandler implements AccountController.LogInHandler {
        @Override
        public void onPreLogIn(boolean rendered) {
            // The dialog is shown only when the controller reports rendered as true; subclasses
            // supply just the message.
            if (rendered) {
                showProgress(getLoggingInMessage());
            }
        }

        protected abstract String getLoggingInMessage();
    }

    @Override
    public String getAnalyticsName() {
        return "AccountLogIn";
    }

    public interface LogInFragmentListener {
        void onLogInSuccess();
    }

}
