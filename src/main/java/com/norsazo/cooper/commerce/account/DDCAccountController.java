/*
 * Implements AccountController over a Retrofit REST service and SharedPreferences. Log in posts
 * form fields, then maps the first response element, or the kind of RetrofitError, onto either a
 * UserAccount or an AccountError before calling the handler. A successful log in writes the
 * credentials to preferences and caches the account in memory. Log in with stored credentials
 * reuses that cache when it is set. Log out clears both the preferences and the cache, whether the
 * request succeeds or fails.
 */
package com.norsazo.cooper.commerce.account;

import android.content.SharedPreferences;
import android.net.Uri;

import com.norsazo.cooper.account.errors.InvalidJsonError;
import com.norsazo.cooper.account.errors.ServerSpecifiedError;
import com.norsazo.cooper.account.errors.UnexpectedResponseError;
import com.norsazo.cooper.account.errors.WebServiceError;
import com.norsazo.cooper.commerce.UriFactory;
import com.norsazo.cooper.commerce.account.errors.CommerceNetworkError;

import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * An implementation of an AccountController for the DDC platform. Logging in is achieved through a
 * network request to retrieve all the users account details including the live pricing status. The credentials are then
 * stored locally and used for subsequent log ins.
 */
public class DDCAccountController implements AccountController {

    /**
     * Preference keys. storeCredentials writes both, and hasStoredCredentials needs both to be
     * present.
     */
    private static final String PASSWORD_KEY = "CommercePassword";
    private static final String USERNAME_KEY = "CommerceUsername";
    private final CommerceAccountWebService webService;
    private final UriFactory uriFactory;
    private final SharedPreferences credentialPreferences;

    // The account from the last successful log in, reused when logging in with stored credentials.
    private UserAccount loggedInAccount;

    public DDCAccountController(RestAdapter restAdapter, UriFactory uriFactory,
                                SharedPreferences credentialPreferences) {
        this.uriFactory = uriFactory;
        this.credentialPreferences = credentialPreferences;
        webService = restAdapter.create(CommerceAccountWebService.class);
    }

    @Override
    public void logInWithStoredCredentials(LogInHandler logInHandler) {
        if (hasStoredCredentials()) {
            // Check if we have already logged in this session.
            if (loggedInAccount == null) {
                logInWithCredentials(getStoredUsername(), getStoredPassword(), logInHandler);
            } else {
                // The cached account is returned without calling onPreLogIn, so the caller shows
                // no progress dialog.
                logInHandler.onFinish(loggedInAccount, null);
            }
        } else {
            // With nothing stored, the handler gets onPreLogIn(false) and then a finish with
            // neither an account nor an error.
            logInHandler.onPreLogIn(false);
            logInHandler.onFinish(null, null);
        }
    }

    @Override
    public void logInWithCredentials(String username, final String password, final LogInHandler logInHandler) {
        // Called before the request so the caller can show progress. Every later outcome arrives
        // through onFinish from the Retrofit callback.
        logInHandler.onPreLogIn(true);
        webService.logInCommerceAccount(username, password, new Callback<List<LogInResponse>>() {
            @Override
            public void success(List<LogInResponse> logInResponses, Response response) {
                // Only the first response in the list is used
                LogInResponse logInResponse = logInResponses.get(0);
                // A type of "error" takes precedence: the server's message becomes a
                // ServerSpecifiedError even if a user object is also present.
                String errorMessage = logInResponse.getErrorMessage();
                // The typed password is carried into the account, since LogInResponse has no
                // password field.
                UserAccount userAccount = logInResponse.getUserAccount(password);
                if (errorMessage != null) {
                    logInHandler.onFinish(null, new ServerSpecifiedError(errorMessage));
                } else if (userAccount != null) {
                    // Stores the username as returned by the server, not the one that was typed,
                    // together with the password.
                    DDCAccountController.this.storeCredentials(userAccount.username, userAccount.password);
                    loggedInAccount = userAccount;
                    logInHandler.onFinish(userAccount, null);
                } else {
                    logInHandler.onFinish(null, new UnexpectedResponseError());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // CONVERSION means the body could not be parsed and NETWORK means an I/O failure.
                // HTTP and unexpected errors fall through to WebServiceError.
                switch (error.getKind()) {
                    case CONVERSION:
                        logInHandler.onFinish(null, new InvalidJsonError());
                        break;
                    case NETWORK:
                        logInHandler.onFinish(null, new CommerceNetworkError());
                        break;
                    default:
                        logInHandler.onFinish(null, new WebServiceError());
                }
            }
        });
    }

    @Override
    public void logOut(final LogOutHandler logOutHandler) {
        // The result of the request is ignored: success and failure both clear local state.
        webService.logOutCommerceAccount("", new Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {
                handleLogOut();
            }

            @Override
            public void failure(RetrofitError error) {
                handleLogOut();
            }

            private void handleLogOut () {
                // Passing null to putString removes both keys, so hasStoredCredentials then
                // returns false.
                DDCAccountController.this.storeCredentials(null, null);
                loggedInAccount = null;
                logOutHandler.onFinish();
            }
        });
    }


    @Override
    public Uri uriForCreatingAccount() {
        return uriFactory.getUriForPath("/profile/login");
    }

    @Override
    public boolean hasStoredCredentials() {
        // Both keys must be present; a username or password on its own counts as nothing stored.
        return getStoredUsername() != null && getStoredPassword() != null;
    }

    private String getStoredUsername () {
        return credentialPreferences.getString(USERNAME_KEY, null);
    }

    private String getStoredPassword () {
        return credentialPreferences.getString(PASSWORD_KEY, null);
    }

    private void storeCredentials (String username, String password) {
        // apply writes to disk asynchronously, but the in-memory preferences change at once, so a
        // following hasStoredCredentials already sees the change.
        credentialPreferences.edit().putString(USERNAME_KEY, username)
                .putString(PASSWORD_KEY, password).apply();
    }

    /**
     * Methods that return void and take a trailing Callback are run asynchronously by Retrofit,
     * which reports the result through that callback.
     */
    private interface CommerceAccountWebService {
        @POST("/api/login") @FormUrlEncoded
        void logInCommerceAccount(@Field("username") String username,
                                  @Field("password") String password,
                                  Callback<List<LogInResponse>> callback);

        @POST("/api/logout")
        void logOutCommerceAccount(@Body String filler, Callback<Response> callback);
    }

    /**
     * Field names match the response keys that the adapter's converter fills. type and
     * errormessage signal a server-side failure; currentUser and userPricing signal a success.
     */
    private class LogInResponse {
        private String type;
        private String errormessage;
        private User currentUser;
        private PricingStatus userPricing;

        private class PricingStatus {
            private Boolean live;
            private String not_live_message;
        }

        private class User {
            private String web_username;
            private String ddc_account_name;
            private String ddc_account_num;
        }

        /**
         * Returns null when no user object came back, which logInWithCredentials reports as an
         * unexpected response.
         */
        private UserAccount getUserAccount (String password) {
            if (currentUser != null) {
                return new UserAccount(currentUser.web_username, password, currentUser.ddc_account_name,
                        currentUser.ddc_account_num, userPricing.live, userPricing.not_live_message);
            } else {
                return null;
            }
        }

        private String getErrorMessage () {
            String errorMessage = null;
            // Comparing from the literal's side means a missing type does not throw.
            if ("error".equals(type)) {
                errorMessage = errormessage;
            }
            return errorMessage;
        }
    }

}
