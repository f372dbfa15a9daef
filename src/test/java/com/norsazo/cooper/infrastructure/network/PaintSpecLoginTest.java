/*
 * Drives the PaintSpec log-in through its activities against AccountServer and LocalServer: a
 * log-in from the projects screen that stores the session, a registration on the web page that
 * returns to the log-in screen, and failures from a wrong password or a stopped server. Activities
 * are built with Robolectric from the intents the previous screen started, and typing and clicks
 * go through the helpers at the end. The After method clears accounts and starts LocalServer
 * again, because one test stops it.
 */
package com.norsazo.cooper.infrastructure.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.norsazo.cooper.HomeActivity;
import com.norsazo.cooper.LaunchedApp;
import com.norsazo.cooper.R;
import com.norsazo.stubserver.AccountServer;
import com.norsazo.stubserver.LocalServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

/**
 * The PaintSpec web account that project sync uses: its log-in screen, its web registration page
 * and its failures.
 */
@RunWith(RobolectricTestRunner.class)
public class PaintSpecLoginTest {

    /**
     * Runs after every test, including the one that stops LocalServer, so the next test finds no
     * accounts left over and the server started.
     */
    @After public void resetServer() throws Exception {
        AccountServer.INSTANCE.reset();
        LocalServer.start();
    }

    @Test public void projectsLogInWithAPaintSpecAccount() throws Exception {
        AccountServer.INSTANCE.addPaintSpecAccount("pat", "secret1");
        HomeActivity home = LaunchedApp.launch();
        LaunchedApp.open(home, "PROJECTS");
        home.findViewById(R.id.button_login).performClick();

        // The log-in screen is built from the intent the home screen started, because Robolectric
        // does not launch it by itself.
        final LoginHandlerActivity login = startedLogin(home);
        logIn(login, "pat", "secret1");
        // Waits for both the finish and a toast, since the toast checked next may appear apart
        // from the screen finishing.
        LaunchedApp.waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                return login.isFinishing() && ShadowToast.getLatestToast() != null;
            }
        });
        assertEquals(login.getString(R.string.alert_message_logged_in),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());
        SharedPreferences prefs = home.getSharedPreferences(SessionManager.PREFS_NAME, Context.MODE_PRIVATE);
        // The session lands in the SessionManager preferences; the test expects user id 1001 for
        // this account.
        assertEquals("pat", prefs.getString("username", null));
        assertEquals(1001, prefs.getLong("userid", 0));
    }

    @Test public void accountRegisteredOnTheWebPageLogsInAgainWithItsNewDetails() throws Exception {
        HomeActivity home = LaunchedApp.launch();
        LoginHandlerActivity login = Robolectric.buildActivity(LoginHandlerActivity.class,
                LoginHandlerActivity.createIntent(home)).setup().get();
        login.findViewById(R.id.authentication_login_button_register).performClick();
        Intent page = shadowOf(login).getNextStartedActivity();
        // Register leaves the log-in screen for the web page, so the log-in must already be
        // finishing once its next intent is taken.
        assertTrue(login.isFinishing());
        MonitoredHTMLViewActivity web = Robolectric.buildActivity(MonitoredHTMLViewActivity.class, page).setup().get();
        WebView webView = web.findViewById(R.id.webView);
        String url = shadowOf(webView).getLastLoadedUrl();
        assertEquals("http://localhost:8765/account/register", url);

        // The page's form, sent as the WebView does: its session cookie goes to the shared store.
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageStarted(webView, url, null);
        // The form is posted outside the WebView with redirects off, so the 302 and its Set-Cookie
        // header can be read directly and put in the shared CookieManager, as the WebView would.
        HttpURLConnection form = (HttpURLConnection) new URL(url).openConnection();
        form.setInstanceFollowRedirects(false);
        form.setDoOutput(true);
        try (OutputStream out = form.getOutputStream()) {
            out.write("username=pat&password=secret1".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(302, form.getResponseCode());
        CookieManager.getInstance().setCookie(url, form.getHeaderField("Set-Cookie"));
        // The answer redirects to the welcome page, which starts before the form's page finished.
        String welcome = "http://localhost:8765/account/welcome";
        // The redirect is replayed by hand: the welcome page is overridden, started and finished
        // while the form page never gets onPageFinished, and the test expects the client to take
        // the finished welcome page as a completed registration.
        client.shouldOverrideUrlLoading(webView, welcome);
        client.onPageStarted(webView, welcome, null);
        client.onPageFinished(webView, welcome);

        // Logged in: the page closes with no progress left, the cookies go, and the log-in screen
        // asks for the new details, once.
        Intent again = LaunchedApp.nextStartedActivity(web);
        assertTrue(web.isFinishing());
        // Every dialog shown so far must be closed, so any progress dialog opened for the form
        // page must not outlive the web screen.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
        LoginHandlerActivity relogin = Robolectric.buildActivity(LoginHandlerActivity.class, again).setup().get();
        // The new log-in screen, built from the intent the web screen started, opens with the
        // registration message in its status line.
        assertEquals(relogin.getString(R.string.login_handler_registration), status(relogin));
        logIn(relogin, "pat", "secret1");
        LaunchedApp.waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                return relogin.isFinishing();
            }
        });
        // No second start from the web screen: the log-in screen is asked for once, even though
        // both pages passed through the client.
        assertNull(shadowOf(web).getNextStartedActivity());
    }

    @Test public void wrongPasswordOrNoServerShowsTheFailure() throws Exception {
        AccountServer.INSTANCE.addPaintSpecAccount("pat", "secret1");
        HomeActivity home = LaunchedApp.launch();
        final LoginHandlerActivity login = Robolectric.buildActivity(LoginHandlerActivity.class,
                LoginHandlerActivity.createIntent(home)).setup().get();
        final String failed = login.getString(R.string.login_handler_failed);

        // First failure: a known user with the wrong password.
        logIn(login, "pat", "wrong-password");
        waitForFailure(login, failed);
        // Second failure: with LocalServer stopped, the right password also fails; the After
        // method restarts the server.
        LocalServer.stop();
        logIn(login, "pat", "secret1");
        waitForFailure(login, failed);
        // After both failures the screen stays open for another try.
        assertTrue(!login.isFinishing());
    }

    /**
     * A dialog must already have been shown, since getLatestDialog is dereferenced; clearing the
     * status afterwards keeps a second call from passing on the text left by the first failure.
     */
    private static void waitForFailure(final LoginHandlerActivity login, final String failed) throws Exception {
        LaunchedApp.waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                return failed.equals(status(login)) && !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        ((TextView) login.findViewById(R.id.authentication_login_status)).setText("");
    }

    private static LoginHandlerActivity startedLogin(HomeActivity home) throws Exception {
        // Fails at once if the home screen started anything other than the log-in screen.
        Intent intent = LaunchedApp.nextStartedActivity(home);
        assertEquals(LoginHandlerActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LoginHandlerActivity.class, intent).setup().get();
    }

    /**
     * Only fills both fields and presses OK; callers wait for the outcome themselves.
     */
    private static void logIn(LoginHandlerActivity login, String username, String password) {
        ((TextView) login.findViewById(R.id.authentication_login_username)).setText(username);
        ((TextView) login.findViewById(R.id.authentication_login_password)).setText(password);
        login.findViewById(R.id.authentication_login_button_ok).performClick();
    }

    private static String status(LoginHandlerActivity login) {
        return ((TextView) login.findViewById(R.id.authentication_login_status)).getText().toString();
    }
}
