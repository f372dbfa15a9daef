/*
 * Checks and establishes the server session over HTTP, and keeps the account's username, password,
 * user id and last sync time in the private "AuthPrefs" shared preferences. isLoggedIn sends a GET
 * to a login-test endpoint through WebClient and parses the JSON reply. tryLogin posts the
 * credentials, then calls isLoggedIn to confirm the session before saving them, and
 * tryLoginWithSavedCredentials replays the stored pair. Results reach a SessionCallback on
 * mainThreadExecutor, either through invokeWith or from inside a callback that invokeWith has
 * already dispatched. resolveUrl turns relative service paths into absolute URLs against
 * domainUrl.
 */
package com.norsazo.cooper.infrastructure.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.webkit.CookieSyncManager;

import com.norsazo.cooper.base.LoginHelper;
import com.norsazo.cooper.infrastructure.network.http.DefaultJsonResponseHandler;
import com.norsazo.cooper.infrastructure.network.http.WebClient;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.Executor;

/**
 * Responsible for handling tasks related to session management,
 * such as checking if the session is still valid and logging in with saved credentials.
 */
public class SessionManager implements SessionHandler {
    public static final String COOKIE_NAME = "JSESSIONID";
    public static final String PREFS_NAME = "AuthPrefs";
    public static final String URL_DATA_NAME = "NavURL";
    private static final String TAG = SessionManager.class.getSimpleName();
    /**
     * 30 000 ms, passed to WebClient as the connection timeout for the login-test request.
     */
    private static final int TIMEOUT = 30 * 1000;
    private static final String PREF_USERNAME = "username";
    private static final String PREF_PASSWORD = "password";
    private static final String PREF_USERID = "userid";
    private static final String PREF_LASTSYNC = "last_synchronization";
    /**
     * Do-nothing SessionHandler: each method is empty or returns null, zero or false, and none of
     * its methods invokes the callback it is given.
     */
    public static final SessionHandler NULL = new SessionHandler() {
        @Override
        public void ensureLoggedIn(Context activity) { }

        @Override
        public void isLoggedIn(SessionCallback callback) { }

        @Override
        public void tryLoginWithSavedCredentials(SessionCallback callback) { }

        @Override
        public void tryLogin(String username, String password, SessionCallback callback) { }

        @Override
        public void setUserId(long id) { }

        @Override
        public String getUsername() { return null; }

        @Override
        public String getPassword() { return null; }

        @Override
        public long getUserId() { return 0; }

        @Override
        public String resolveUrl(String relativeUrl){ return null; }

        @Override
        public boolean hasValidAccount() { return false; }

        @Override
        public long getLastSyncDate() {
            return 0;
        }

        @Override
        public void setLastSyncDate(long id) {
        }

        @Override
        public String getProjectPaintSpecUrl() { return null; }

        @Override
        public String getSurfacePaintSpecUrl() { return null; }
    };
    private final String domainUrl;
    Executor mainThreadExecutor;
    WebClient webClient;
    private Context context;

    public SessionManager(
            String domainUrl,
            Context context,
            Executor mainThreadExecutor, WebClient webClient)
    {
        this.mainThreadExecutor = mainThreadExecutor;
        this.webClient = webClient;
        this.context = context;
        this.domainUrl = domainUrl;
    }

    /**
     * Tests only that the system reports an active network record; the connected state of that
     * network is not examined.
     */
    public static boolean isNetworkConnected(final Context context) {
        final Context ctx  = context;
        ConnectivityManager connectivityManager
                = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeInfo = connectivityManager.getActiveNetworkInfo();
        return activeInfo != null;
    }

    @Override
    public void isLoggedIn(final SessionCallback callback) {
        final Context ctx  = context;
        ctx.getResources();
        boolean isConnected=isNetworkConnected(ctx);
        // Offline short-circuits to false without sending a request, and the answer still goes
        // through invokeWith so it arrives on the main executor, as in the online path.
        if(!isConnected){
            invokeWith(callback, false);
            return;
        }
        DefaultJsonResponseHandler jsonHandler = new DefaultJsonResponseHandler() {
            @Override
            public void handleJsonResponse(JsonReader reader) throws IOException {
                // Stays false unless a "loggedin" field is read. A body without that field reports
                // not logged in, and a value that was already read is kept if a later field fails
                // to parse.
                boolean isLoggedIn = false;
                try {
                    try {
                        reader.beginObject();
                        while(reader.hasNext()) {
                            String name = reader.nextName();
                            if ("loggedin".equalsIgnoreCase(name)) {
                                isLoggedIn = reader.nextBoolean();
                            } else if ("userId".equalsIgnoreCase(name)){
                                String value = reader.nextString();
                                long userId;
                                try {
                                    userId = Long.parseLong(value.trim());
                                } catch (NumberFormatException ex) {
                                    userId = 0;
                                }
                                setUserId(userId);
                            } else {
                                // Unknown fields are skipped so the reader stays positioned on the
                                // next name.
                                reader.skipValue();
                            }
                        }
                        reader.endObject();
                    } catch (Exception e) {
                        Log.e("ValidatorTask", "Could not deserialize JSON", e);
                    }
                } finally {
                    reader.close();
                }
                invokeWith(callback, isLoggedIn);
            }

            // Reached when the request or the response handling throws inside
            // WebClient.executeHttpRequest, and reports the user as not logged in.
            @Override
            public void handleException(Exception e) {
                Log.e(TAG, "Could not check service status", e);
                invokeWith(callback, false);
            }
        };
        webClient.get(resolveUrl("/paintspec/services/logintest.jsp"), TIMEOUT, jsonHandler);
    }

    @Override
    public void ensureLoggedIn(final Context ctx) {
        // Creates the CookieSyncManager instance, which WebClient.writeSessionCookies needs before
        // it calls CookieSyncManager.getInstance().
        CookieSyncManager.createInstance(ctx);
        isLoggedIn(new SessionCallback() {

            @Override
            public void handleCallback(boolean isLoggedIn) {
                // Only a negative answer hands off to LoginHelper.startLogin, which receives this
                // manager as its session handler.
                if (isLoggedIn == false) {
                    LoginHelper.startLogin(ctx, SessionManager.this);
                }
            }
        });
    }

    @Override
    public void tryLoginWithSavedCredentials(SessionCallback callback) {
        // A missing or blank stored username or password yields false without any request.
        if (hasValidAccount() == false) {
            invokeWith(callback, false);
            return;
        }
        tryLogin(getUsername(), getPassword(), callback);
    }

    @Override
    public void tryLogin(final String username, final String password, final SessionCallback callback) {
        // The connectivity check runs before the argument check, so an offline call returns false
        // even when the credentials are blank.
        boolean isConnected=isNetworkConnected(this.context);
        if(!isConnected){
            invokeWith(callback, false);
            return;
        }
        // Blank credentials throw synchronously to the caller instead of reaching the callback.
        if (isNullOrWhitespace(username) || isNullOrWhitespace(password))
            throw new IllegalArgumentException("Username and or password cannot be null or empty");

        // Do an actual attempt to login
        SessionLoginHandler h = new SessionLoginHandler(username, password) {
            @Override
            public void onPostExecute() {
                super.onPostExecute();
                // The login POST's own response is not inspected here. A fresh login-test request
                // confirms success, and it also refreshes the stored user id.
                isLoggedIn(new SessionCallback() {

                    @Override
                    public void handleCallback(boolean isLoggedIn) {
                        // Credentials are persisted only after the server confirms the session.
                        // The callback is called directly because isLoggedIn already delivers its
                        // answer through invokeWith on the main executor.
                        if (isLoggedIn) { saveCredentials(username, password); }
                        callback.handleCallback(isLoggedIn);
                    }
                });
            }

            @Override
            public void handleException(Exception e) {
                super.handleException(e);
                invokeWith(callback, false);
            }
        };

        // h supplies the form parameters and also handles the response.
        webClient.post(resolveUrl("/account/login"), h.getServiceParameters(), h);
    }

    /**
     * Every callback routed through here runs on mainThreadExecutor, not on the caller's thread or
     * the network thread.
     */
    private void invokeWith(final SessionCallback callback, final boolean value) {
        mainThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                callback.handleCallback(value);
            }
        });
    }

    private boolean isNullOrWhitespace(String s) {
        if (s == null) {
            return true;
        }

        // Whitespace-only text counts as empty, so "  " is treated the same as null.
        return s.trim().isEmpty();
    }

    /**
     * Both values go into one editor and one commit, and commit writes synchronously before
     * returning.
     */
    private void saveCredentials(String username, String password) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit();
        editor.putString(PREF_USERNAME, username);
        editor.putString(PREF_PASSWORD, password);
        editor.commit();
    }

    /**
     * Called by the login-test handler while the response is being parsed, and commit blocks until
     * the value is written.
     */
    @Override public void setUserId(long id) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putLong(PREF_USERID,id)
            .commit();
    }

    /**
     * Returns null when nothing was saved, which hasValidAccount treats as a missing account.
     */
    @Override public String getUsername() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getString(PREF_USERNAME, null);
    }

    @Override public String getPassword() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getString(PREF_PASSWORD, null);
    }

    @Override public long getUserId() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getLong(PREF_USERID, 0);
    }

    @Override public long getLastSyncDate() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getLong(PREF_LASTSYNC, 0);
    }

    @Override public void setLastSyncDate(long dateTimeMilliSecond) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putLong(PREF_LASTSYNC, dateTimeMilliSecond)
            .commit();
    }

    @Override
    public String resolveUrl(String relativeUrl) {
        if (relativeUrl == null)
            return null;

        try {
            return new URL(new URL(domainUrl), relativeUrl).toExternalForm();
        } catch (MalformedURLException ex) {
            throw new RuntimeException("Could not resolve url", ex);
        }
    }

    @Override
    public boolean hasValidAccount() {
        // Checks only that both stored values are non-blank; the server is not asked whether they
        // are accepted.
        return !(isNullOrWhitespace(getUsername()) || isNullOrWhitespace(getPassword()));
    }

    @Override
    public String getProjectPaintSpecUrl() {
        return resolveUrl("/servlet/PaintSpecProjectHandler");
    }

    @Override
    public String getSurfacePaintSpecUrl() {
        return resolveUrl("/servlet/PaintSpecSystemsHandler");
    }
}
