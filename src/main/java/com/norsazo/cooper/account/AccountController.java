package com.norsazo.cooper.account;

import android.support.annotation.StringRes;

import com.norsazo.cooper.account.errors.AccountError;

import java.util.EnumSet;

/**
 * Interface for the app's account management methods and default values.
 */
public interface AccountController {
    /**
     * Does the given form data fields successfully validate & pass any other checks for registration?
     *
     * @param formData The registration form data.
     */
    FormData.ValidationResult validateRegistration(FormData formData);

    /**
     * Does the given form data fields successfully validate & pass any other checks for login?
     *
     * @param formData The login form data.
     */
    FormData.ValidationResult validateLogin(FormData formData);

    /**
     * Registers a user against this account.
     *
     * @param formData        The registration data which has passed client side validation.
     * @param registerHandler Callback for the result of the registration.
     */
    void register(FormData formData, RegistrationHandler registerHandler);

    /**
     * {@code true} if users can register against this account.
     */
    boolean canRegister();

    /**
     * Logs a user in to this account with the given credentials.
     *
     * @param formData  The log in data to use.
     * @param logInHandler Callback for the result of the log in.
     */
    void logInWithCredentials(FormData formData, LogInHandler logInHandler);

    /**
     * {@code true} if there are stored log in credentials for this user.
     */
    boolean hasStoredCredentials();

    /**
     * Logs a user in to this account with the previously stored credentials.
     *
     * @param logInHandler Callback for the result of the log in.
     */
    void logInWithStoredCredentials(LogInHandler logInHandler);

    /**
     * Logs the user out of the account associated with the account controller.
     *
     * @param logOutHandler Callback for when the log out has finished.
     */
    void logOut(LogOutHandler logOutHandler);

    /**
     * The set of fields which are required by users when registering.
     */
    EnumSet<AccountField> getRequiredRegistrationFields();

    /**
     * The set of fields which are optional for users when registering.
     */
    EnumSet<AccountField> getOptionalRegistrationFields();

    /**
     * Returns the account type (e.g. newsletter or scrapbook) of the account.
     */
    AccountType getAccountType();

    /**
     * String resource for the title of the registration screen for this account type.
     */
    @StringRes
    int getRegistrationFragmentTitleRes();

    /**
     * String resource shown above the log in form; the log in fragment reads it once the view is
     * created.
     */
    @StringRes
    int getLogInPromptRes();

    /**
     * String resources for the title and message shown once registration succeeds.
     */
    @StringRes
    int getRegistrationSuccessTitleRes();

    @StringRes
    int getRegistrationSuccessMessageRes();

    /**
     * Account fields which are handled via the registration form.
     */
    public enum AccountField {
        /**
         * Constant names are written to analytics when a field fails validation, so renaming one
         * changes the reported event labels.
         */
        TITLE, FIRST_NAME, LAST_NAME, EMAIL, CONFIRM_EMAIL, PASSWORD, CONFIRM_PASSWORD, MARKETING, TERMS_CONDITIONS
    }

    /**
     * Handler for the results of account registration.
     */
    public interface RegistrationHandler {
        /**
         * Called when registration has finished; as with logging in, error is expected to be null
         * on success.
         */
        void onFinish(AccountError error);
    }

    /**
     * Handler for the results of logging into an account.
     */
    public interface LogInHandler {
        /**
         * Called just before logging in begins, allowing the listener to put the UI in a waiting state.
         */
        void onPreLogIn(boolean rendered);

        /**
         * Called when logging in has finished.
         *
         * @param error {@code null} iff logging in was successful, otherwise a representation of why logging in failed.
         */
        void onFinish(AccountError error);
    }

    /**
     * Handler for the log out process.
     */
    public interface LogOutHandler {
        /**
         * Called when logging out has finished.
         */
        void onFinish();
    }
}
