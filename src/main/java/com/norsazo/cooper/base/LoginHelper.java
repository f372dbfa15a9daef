/*
 * Drives login: it first tries the saved credentials through SessionHandler, and only if that
 * fails does it open LoginHandlerActivity. On success it asks the session again whether the user
 * is logged in before showing a logged-in toast. startRegister opens the registration page in a
 * monitored web view instead.
 */
package com.norsazo.cooper.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.norsazo.cooper.R;
import com.norsazo.cooper.infrastructure.network.LoginHandlerActivity;
import com.norsazo.cooper.infrastructure.network.MonitoredHTMLViewActivity;
import com.norsazo.cooper.infrastructure.network.SessionHandler;

public final class LoginHelper {

    private LoginHelper () {
    }

    public static void startLogin (final Context context, final SessionHandler sessionManager) {
        startLoginIntent(context, sessionManager, LoginHandlerActivity.createIntent(context));
    }

    /**
     * The method value is passed straight to LoginHandlerActivity.createIntent.
     */
    public static void startLogin (final Context context, final SessionHandler sessionManager, final int method) {
        startLoginIntent(context, sessionManager, LoginHandlerActivity.createIntent(context, method));
    }

    /**
     * The login Intent is built before the saved-credential attempt and captured by the callback,
     * so it is ready whenever the callback runs.
     */
    private static void startLoginIntent (final Context context,
                                          final SessionHandler sessionManager,
                                          final Intent intent) {

        sessionManager.tryLoginWithSavedCredentials(new SessionHandler.SessionCallback() {
            @Override
            public void handleCallback(boolean isLoggedIn) {
                // Only a failed saved-credential login opens the login screen; success never
                // starts an Activity.
                if (!isLoggedIn) {
                    // Saved password missing/not valid
                    context.startActivity(intent);
                } else {
                    // Successful login
                    checkAndNotifyLoggedIn(context, sessionManager);
                }
            }
        });
    }


    public static void startRegister (Activity activity, SessionHandler sessionManager) {
        // The URL is resolved by the session handler from a relative path, and the final argument
        // 1 is passed as-is.
        Intent intent = MonitoredHTMLViewActivity.createIntent(activity,
                                                               activity.getString(R.string.title_dulux_registration),
                                                               sessionManager.resolveUrl("/account/register"),
                                                               1);
        activity.startActivity(intent);
    }

    /**
     * Exceptions thrown while calling isLoggedIn are logged and swallowed; if the session reports
     * not logged in, nothing is shown.
     */
    public static void checkAndNotifyLoggedIn (final Context context, SessionHandler sessionManager) {
        try {
            sessionManager.isLoggedIn(new SessionHandler.SessionCallback() {
                @Override
                public void handleCallback(boolean isLoggedIn) {
                    if (isLoggedIn) {
                        notifyIsLoggedIn(context);
                    }
                }
            });
        } catch (Exception e) {
            Log.e("BaseActivity", "Unable to check if login notification should be displayed", e);
        }
    }


    public static void notifyIsLoggedIn (Context context) {
        // Uses the default duration of 0, which is Toast.LENGTH_SHORT.
        Toasts.showProminentToast(context, R.string.alert_message_logged_in);
    }

}
