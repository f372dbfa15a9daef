package com.norsazo.cooper.commerce.account;

import android.net.Uri;

import com.norsazo.cooper.account.errors.AccountError;

public interface AccountController {

    /**
     * Attempts to use any stored credentials to log the user in to their account. The callback returns whether or not
     * pricing is live on their account.
     * @param logInHandler the handler to handle the results of the process.
     */
    void logInWithStoredCredentials (LogInHandler logInHandler);

    /**
     * Attempts to log the user in to their account with the provided credentials. Upon a successful log in they will be
     * stored for future use.
     * @param username The account username
     * @param password The account password
     * @param logInHandler the handler to handle the results of the process.
     */
    void logInWithCredentials (String username, String password, LogInHandler logInHandler);

    /**
     * Invalidates the user's authentication and removes any stored credentials.
     * @param logOutHandler Used to report that the log out is complete.
     */
    void logOut (LogOutHandler logOutHandler);

    /**
     * Gets an {@link android.net.Uri} that points to a page on the web that would allow the user to create a new user.
     */
    Uri uriForCreatingAccount ();

    /**
     * @return True if credentials have been stored, false otherwise.
     */
    boolean hasStoredCredentials ();

    interface LogInHandler {
        /**
         * Called with true when a log in request is starting, and with false when there is nothing
         * to log in with.
         */
        void onPreLogIn(boolean loggingIn);
        /**
         * Gets an account and a null error on success, or a null account and an error on failure.
         * Both are null when no credentials are stored.
         */
        void onFinish(UserAccount userAccount, AccountError error);
    }

    interface LogOutHandler {
        void onFinish();
    }
}
