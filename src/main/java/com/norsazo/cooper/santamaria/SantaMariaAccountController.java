/*
 * Manages one account type against a remote REST service: registering, logging in and out, and
 * keeping a session usable. Retrofit turns the private WebService interface into asynchronous
 * calls. Each call's callback updates the shared loggedInSession field and the stored email and
 * password, then notifies the caller's handler. The credential preferences and the Accept-Language
 * provider arrive through setters and must be set first, because credential storage and
 * registration dereference them. getValidSession ties the parts together: it reuses a session the
 * server confirms and otherwise falls back to a fresh login with the stored credentials.
 */
package com.norsazo.cooper.santamaria;

import android.content.SharedPreferences;
import android.support.annotation.StringRes;

import com.norsazo.cooper.R;
import com.norsazo.cooper.account.AccountController;
import com.norsazo.cooper.account.AccountType;
import com.norsazo.cooper.account.FormData;
import com.norsazo.cooper.account.errors.AccountError;
import com.norsazo.cooper.account.errors.LocalisedError;
import com.norsazo.cooper.account.errors.RegistrationEntitiesError;
import com.norsazo.cooper.base.Analytics;
import com.google.common.collect.Maps;
import com.google.gson.reflect.TypeToken;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import javax.inject.Provider;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Headers;
import retrofit.http.POST;

import static com.norsazo.cooper.account.AccountController.AccountField.*;
import static com.google.common.base.Preconditions.checkNotNull;

public class SantaMariaAccountController implements AccountController {
    private final AccountType accountType;

    private final String siteCode;

    private final WebService webService;

    /**
     * Stays null until setCredentialPreferences is called; every credential read or write goes
     * through it, so those paths throw NullPointerException until then.
     */
    private SharedPreferences credentialPreferences;

    private static final String USERNAME_KEY = "%sUsername";

    private static final String PASSWORD_KEY = "%sPassword";

    /**
     * Built lazily by getFieldResByFieldIdentifier; it maps field names in a 422 error body to the
     * string resources of the matching form fields.
     */
    private Map<String, Integer> fieldResByFieldIdentifier;

    private final Analytics analytics;

    private Provider<String> acceptLanguageProvider;

    /**
     * Current session, or null when not logged in; set by a successful registration or login,
     * cleared by logout and by a failed validity check.
     */
    private SantaMariaSession loggedInSession;

    /**
     * Shape of the JSON login reply; email is the address the server reports, and it is stored in
     * place of whatever the user typed.
     */
    private class LogInResponse {
        private class Scrapbook {
            private String id;
        }

        private String email;
        private String sessionId;
        private Scrapbook scrapbook;

        /**
         * Null when the reply has no scrapbook object, which leaves the session without a
         * scrapbook id.
         */
        private String getScrapbookId() {
            return scrapbook != null ? scrapbook.id : null;
        }

        private SantaMariaSession getSantaMariaSession() {
            return new SantaMariaSession(sessionId, getScrapbookId());
        }
    }

    /**
     * The registration reply carries only a session id, so its session never has a scrapbook id,
     * and getValidSession logs in again before using it.
     */
    private class RegistrationResponse {
        private String sessionId;

        private SantaMariaSession getSantaMariaSession() {
            return new SantaMariaSession(sessionId, null);
        }
    }

    /**
     * Retrofit builds the implementation in the constructor; every method is asynchronous and
     * reports through its Callback, and the Session-Id header names the session for logout and
     * validity checks.
     */
    private interface WebService {
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        @POST("/api/users")
        void register(@Header("Accept-Language") String acceptLanguage, @Body Object body,
                Callback<RegistrationResponse> callback);

        @Headers({"Content-Type: application/json", "Accept: application/json"})
        @POST("/api/sessions")
        void logIn(@Body Object params, Callback<LogInResponse> loginCallback);

        @DELETE("/api/sessions")
        @Headers("Accept: application/json")
        void logOut(@Header("Session-Id") String sessionId, Callback<Response> callback);

        @GET("/api/sessions")
        @Headers("Accept: application/json")
        void checkSessionValidity(@Header("Session-Id") String sessionId,
                Callback<Response> callback);
    }

    /**
     * Receives a usable session, or null when none could be obtained.
     */
    public interface ValidSessionHandler {
        void onFinish(SantaMariaSession sessionInfo);
    }

    public SantaMariaAccountController(AccountType accountType, RestAdapter restAdapter,
            String siteCode, Analytics analytics) {
        this.accountType = accountType;
        // Throws NullPointerException at once on a null site code, since the code is sent in every
        // registration and login body.
        this.siteCode = checkNotNull(siteCode);
        this.webService = restAdapter.create(WebService.class);
        this.analytics = analytics;
    }

    public void setCredentialPreferences(SharedPreferences credentialPreferences) {
        this.credentialPreferences = credentialPreferences;
    }

    public void setAcceptLanguageProvider(Provider<String> acceptLanguageProvider) {
        this.acceptLanguageProvider = acceptLanguageProvider;
    }

    @Override
    public AccountType getAccountType() {
        return accountType;
    }

    @Override
    @StringRes
    public int getRegistrationFragmentTitleRes() {
        // Account types not listed fall out of the switch and get 0, meaning no resource; the
        // other resource getters below follow the same rule.
        switch(accountType) {
            case SCRAPBOOK:
                return R.string.title_account_signup;
            case NEWSLETTER:
                return R.string.title_newsletter_signup;
        }
        return 0;
    }

    @Override
    public EnumSet<AccountField> getRequiredRegistrationFields() {
        // Scrapbook accounts also need a confirmed password; newsletter sign-ups need only contact
        // details and acceptance of the terms, and validateRegistration checks against this set.
        switch(accountType) {
            case SCRAPBOOK:
                return EnumSet.of(TITLE, FIRST_NAME, LAST_NAME, EMAIL, CONFIRM_EMAIL, PASSWORD, CONFIRM_PASSWORD,
                        TERMS_CONDITIONS);
            case NEWSLETTER:
                return EnumSet.of(TITLE, FIRST_NAME, LAST_NAME, EMAIL, CONFIRM_EMAIL, TERMS_CONDITIONS);
        }
        return EnumSet.noneOf(AccountField.class);
    }

    @Override
    public EnumSet<AccountField> getOptionalRegistrationFields() {
        switch(accountType) {
            case SCRAPBOOK:
                return EnumSet.of(MARKETING);
            case NEWSLETTER:
                return EnumSet.noneOf(AccountField.class);
        }
        return EnumSet.noneOf(AccountField.class);
    }

    @Override
    public FormData.ValidationResult validateRegistration(FormData formData) {
        return formData.validate(getRequiredRegistrationFields());
    }

    @Override
    public void register(FormData formData, final RegistrationHandler handler) {
        // Both checks run before the request so that a missing handler or provider throws here,
        // not later inside the asynchronous callback.
        checkNotNull(handler, "Registration handler is required when asynchronously registering");
        checkNotNull(acceptLanguageProvider, "Accept language provider must be set in order to register");
        // The typed email and password go to the callback so they are stored only after the server
        // accepts the registration.
        webService.register(acceptLanguageProvider.get(), getRegistrationBody(formData),
                getRegistrationCallback(formData.get(EMAIL), formData.get(PASSWORD), handler));
    }

    private Map<String, Object> getRegistrationBody(FormData formData) {
        Map<String, Object> result = Maps.newHashMap();

        result.put("title", formData.get(TITLE));
        result.put("firstNames", formData.get(FIRST_NAME));
        result.put("surname", formData.get(LAST_NAME));
        result.put("email", formData.get(EMAIL));
        result.put("password", formData.get(PASSWORD));
        // Checkbox values arrive as strings; only the exact string "true" becomes true, so null or
        // "false" both send false.
        result.put("optIntoMarketing", "true".equals(formData.get(MARKETING)));
        result.put("acceptTCs", "true".equals(formData.get(TERMS_CONDITIONS)));
        result.put("siteCode", siteCode);
        // Asks the server to include a session id in the registration reply, which the callback
        // keeps as loggedInSession.
        result.put("withSession", true);

        // The form does not collect address or telephone, so these are sent as empty strings.
        result.put("address1", "");
        result.put("address2", "");
        result.put("town", "");
        result.put("country", "");
        result.put("postcode", "");
        result.put("telephone", "");

        return result;
    }

    private Callback<RegistrationResponse> getRegistrationCallback(final String username,
            final String password, final RegistrationHandler handler) {
        return new Callback<RegistrationResponse>() {

            @Override
            public void success(RegistrationResponse registrationResponse, Response serverResponse) {
                // Credentials and session are saved before the handler runs, so the handler can
                // rely on them; the null argument signals success.
                storeCredentials(username, password);
                loggedInSession = registrationResponse.getSantaMariaSession();
                handler.onFinish(null);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // A 422 whose body parses as an object reports per-field errors and breaks out.
                // Other statuses, a missing response, non-HTTP failures and a 422 with an unusable
                // body fall through to default and report the generic registration message.
                switch(retrofitError.getKind()) {
                    case HTTP:
                        if (retrofitError.getResponse() != null &&
                                retrofitError.getResponse().getStatus() == 422) {
                            RegistrationEntitiesError entitiesError =
                                    getRegistrationEntitiesError(retrofitError);
                            if (entitiesError != null) {
                                handler.onFinish(entitiesError);
                                break;
                            }
                        }
                    default:
                        finishWithGenericError();
                        break;
                }
            }

            private void finishWithGenericError() {
                handler.onFinish(new LocalisedError(R.string.santamaria_scrapbook_generic_registration_error));
            }
        };
    }

    /**
     * Server field names mapped to form field labels; errors for keys not listed here are dropped
     * from 422 replies.
     */
    private Map<String, Integer> getFieldResByFieldIdentifier() {
        if (fieldResByFieldIdentifier == null) {
            fieldResByFieldIdentifier = Maps.newHashMap();
            fieldResByFieldIdentifier.put("title", R.string.registration_title_field);
            fieldResByFieldIdentifier.put("firstNames", R.string.registration_first_name_field);
            fieldResByFieldIdentifier.put("surname", R.string.registration_last_name_field);
            fieldResByFieldIdentifier.put("email", R.string.registration_email_field);
            fieldResByFieldIdentifier.put("password", R.string.registration_password_field);
            fieldResByFieldIdentifier.put("optIntoMarketing", R.string.registration_marketing_field);
            fieldResByFieldIdentifier.put("acceptTCs", R.string.registration_terms_conditions_field);
        }
        return fieldResByFieldIdentifier;
    }

    private RegistrationEntitiesError getRegistrationEntitiesError(RetrofitError retrofitError) {
        // Parses the error body as a JSON object; if the result is not a Map, the method returns
        // null and the caller shows the generic error.
        Object entitiesField = retrofitError.getBodyAs(new TypeToken<Map<String, Object>>() {}.getType());
        if (entitiesField instanceof Map) {
            Map<String, Object> registrationEntities = (Map<String, Object>)entitiesField;
            RegistrationEntitiesError entitiesError = new RegistrationEntitiesError();
            // Each field whose value is a list yields one entry per detail, keyed by the field's
            // label resource and coded as identifier-detail; for example, {"email": ["taken"]}
            // adds the email resource with "email-taken". An object with no usable entries still
            // returns an empty error, not null.
            for (Map.Entry<String, Object> entry : registrationEntities.entrySet()) {
                if (entry.getValue() instanceof List) {
                    String fieldIdentifier = entry.getKey();
                    for (Object errorDetail : (List<Object>)entry.getValue()) {
                        Integer fieldRes = getFieldResByFieldIdentifier().get(fieldIdentifier);
                        if (fieldRes != null) {
                            entitiesError.addEntityError(fieldRes, String.format("%s-%s",
                                    fieldIdentifier, errorDetail.toString()));
                        }
                    }
                }
            }
            return entitiesError;
        }
        return null;
    }

    @Override
    @StringRes
    public int getRegistrationSuccessTitleRes() {
        switch(accountType) {
            case SCRAPBOOK:
                return R.string.scrapbook_registration_succeeded_title;
            case NEWSLETTER:
                return R.string.newsletter_registration_succeeded_title;
        }
        return 0;
    }

    @Override
    @StringRes
    public int getRegistrationSuccessMessageRes() {
        switch(accountType) {
            case SCRAPBOOK:
                return R.string.scrapbook_registration_succeeded_message;
            case NEWSLETTER:
                return R.string.newsletter_registration_succeeded_message;
        }
        return 0;
    }

    @Override
    @StringRes
    public int getLogInPromptRes() {
        // Only scrapbook accounts have a login prompt; other types get 0.
        switch(accountType) {
            case SCRAPBOOK:
                return R.string.scrapbook_log_in_prompt;
        }
        return 0;
    }

    /**
     * validateLogin checks against this set; account types other than scrapbook get an empty set.
     */
    private EnumSet<AccountField> getRequiredLoginFields() {
        switch(accountType) {
            case SCRAPBOOK:
                return EnumSet.of(EMAIL, PASSWORD);
        }
        return EnumSet.noneOf(AccountField.class);
    }

    @Override
    public FormData.ValidationResult validateLogin(FormData formData) {
        return formData.validate(getRequiredLoginFields());
    }

    /**
     * Returns credentials only when both the email and the password are stored; a half-stored pair
     * counts as none.
     */
    private FormData getStoredCredentials() {
        String storedUsername = credentialPreferences.getString(USERNAME_KEY, null);
        String storedPassword = credentialPreferences.getString(PASSWORD_KEY, null);
        if (storedUsername != null && storedPassword != null) {
            FormData formData = new FormData();
            formData.put(EMAIL, storedUsername);
            formData.put(PASSWORD, storedPassword);
            return formData;
        }
        return null;
    }

    /**
     * Logout passes null for both, which removes the keys because SharedPreferences treats a null
     * string as a removal; apply updates the in-memory values at once and writes to disk later.
     */
    private void storeCredentials(String username, String password) {
        credentialPreferences
                .edit()
                .putString(USERNAME_KEY, username)
                .putString(PASSWORD_KEY, password)
                .apply();
    }

    @Override
    public boolean hasStoredCredentials() {
        return getStoredCredentials() != null;
    }

    @Override
    public void logInWithStoredCredentials(LogInHandler handler) {
        // Three outcomes. With stored credentials and no session, a network login starts. With
        // stored credentials and a session, success is reported at once without contacting the
        // server. With no credentials, the handler learns that no login was attempted.
        if (hasStoredCredentials()) {
            if (loggedInSession == null) {
                logInWithCredentials(getStoredCredentials(), handler);
            } else {
                handler.onPreLogIn(true);
                handler.onFinish(null);
            }
        } else {
            handler.onPreLogIn(false);
            handler.onFinish(null);
        }
    }

    @Override
    public void logInWithCredentials(FormData credentials, LogInHandler handler) {
        // onPreLogIn tells the handler whether a network login is being attempted; non-scrapbook
        // types never log in and finish with no error.
        switch(accountType) {
            case SCRAPBOOK:
                handler.onPreLogIn(true);
                // Only the password is handed to the callback; the email to store comes from the
                // server's reply.
                webService.logIn(getLogInBody(credentials.get(EMAIL), credentials.get(PASSWORD)),
                        getLogInCallback(credentials.get(PASSWORD), handler));
                break;
            default:
                handler.onPreLogIn(false);
                handler.onFinish(null);
                break;
        }
    }
    private Map<String, String> getLogInBody(String email, String password) {
        Map<String, String> result = Maps.newHashMap();

        result.put("siteCode", siteCode);
        result.put("email", email);
        result.put("password", password);

        return result;
    }

    private Callback<LogInResponse> getLogInCallback(final String password, final LogInHandler handler) {
        return new Callback<LogInResponse>() {

            @Override
            public void success(LogInResponse logInResponse, Response serverResponse) {
                storeCredentials(logInResponse.email, password);
                loggedInSession = logInResponse.getSantaMariaSession();
                handler.onFinish(null);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                // A 401 means wrong credentials and gets its own message. Other HTTP statuses, a
                // missing response, and network or conversion failures fall through to the generic
                // login error.
                switch (retrofitError.getKind()) {
                    case HTTP:
                        if (retrofitError.getResponse() != null &&
                                retrofitError.getResponse().getStatus() == 401) {
                            handler.onFinish(new LocalisedError(R.string.santamaria_credentials_error));
                            break;
                        }
                    default:
                        handler.onFinish(new LocalisedError(R.string.santamaria_scrapbook_generic_log_in_error));
                        break;
                }
            }
        };
    }

    /**
     * Finds a usable session for the caller. After registration the session has no scrapbook id,
     * so it is cleared and a login with the stored credentials replaces it. After a login that
     * returned a scrapbook id, the server is asked to confirm the session, and only a failed check
     * triggers a fresh login.
     */
    public void getValidSession(final ValidSessionHandler handler) {
        // Passes the session on only when a network login was attempted and finished without
        // error; in every other case the caller gets null.
        final LogInHandler logInHandler = new LogInHandler() {
            boolean logInAttempted;

            public void onPreLogIn(boolean logInAttempted) {
                this.logInAttempted = logInAttempted;
            }

            @Override
            public void onFinish(AccountError accountError) {
                if (this.logInAttempted && accountError == null) {
                    handler.onFinish(loggedInSession);
                } else {
                    handler.onFinish(null);
                }
            }
        };
        if (loggedInSession != null && loggedInSession.scrapbookId != null) {
            webService.checkSessionValidity(loggedInSession.sessionId, new Callback<Response>() {
                @Override
                public void success(Response response, Response response2) {
                    handler.onFinish(loggedInSession);
                }

                @Override
                public void failure(RetrofitError error) {
                    // Clearing the session first makes logInWithStoredCredentials take its network
                    // branch instead of reporting the stale session as valid.
                    loggedInSession = null;
                    logInWithStoredCredentials(logInHandler);
                }
            });
        } else {
            // Cleared for the same reason, so a session without a scrapbook id is replaced by a
            // fresh login.
            loggedInSession = null;
            logInWithStoredCredentials(logInHandler);
        }
    }

    @Override
    public void logOut(final AccountController.LogOutHandler handler) {
        switch(accountType) {
            case SCRAPBOOK:
                // With no session there is nothing to end on the server, so only the stored
                // credentials are cleared.
                if (loggedInSession == null) {
                    storeCredentials(null, null);
                    handler.onFinish();
                } else {
                    webService.logOut(loggedInSession.sessionId, getLogOutCallback(handler));
                }
                break;
            default:
                handler.onFinish();
                break;
        }
    }

    /**
     * Every outcome ends in handleLogOut, so the local credentials and session are cleared even
     * when the server call fails. A 404 counts as already logged out; other failures are first
     * reported to analytics along with the error body.
     */
    private Callback<Response> getLogOutCallback(final AccountController.LogOutHandler handler) {
        return new Callback<Response>() {

            public void success(Response response, Response serverResponse) {
                handleLogOut();
            }

            public void failure(RetrofitError retrofitError) {
                if (retrofitError.getResponse() != null &&
                        retrofitError.getResponse().getStatus() == 404) {
                    handleLogOut();
                } else {
                    String errorMessage = (String) retrofitError.getBodyAs(String.class);
                    analytics.trackEvent(
                        Analytics.EventCategory.ACCOUNT,
                        "LogOutServerError",
                        errorMessage
                    );
                    handleLogOut();
                }
            }

            // Clears the stored credentials, then the session, then notifies the handler, so the
            // handler sees the logged-out state.
            private void handleLogOut() {
                storeCredentials(null, null);
                loggedInSession = null;
                handler.onFinish();
            }
        };
    }

    /**
     * Reports false for every account type.
     */
    @Override
    public boolean canRegister() {
        return false;
    }
}
