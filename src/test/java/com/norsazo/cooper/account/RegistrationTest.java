/*
 * Drives the account registration screen end to end under Robolectric, against the in-process
 * AccountServer stub. Each test launches the app, opens the scrapbook and starts
 * RegistrationActivity from the intent the scrapbook's register button fires. The fill and text
 * helpers fill the form's compound field views. The tests cover a successful registration followed
 * by log-in, the client-side and server-side field errors, and a screen recreated while a request
 * is in flight.
 */
package com.norsazo.cooper.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.test.platform.app.InstrumentationRegistry;

import com.norsazo.cooper.HomeActivity;
import com.norsazo.cooper.LaunchedApp;
import com.norsazo.cooper.R;
import com.norsazo.cooper.scrapbook.ScrapbookTest;
import com.norsazo.stubserver.AccountServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Registering a SantaMaria account from the scrapbook's log-in form, and the errors of its fields.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    /**
     * AccountServer is a shared singleton, so users and sessions added by one test would otherwise
     * leak into the next.
     */
    @After public void resetServer() {
        AccountServer.INSTANCE.reset();
    }

    @Test public void newAccountRegistersAndIsLoggedInToItsScrapbook() throws Exception {
        HomeActivity home = LaunchedApp.launch();
        final View scrapbook = ScrapbookTest.openScrapbook(home);
        RegistrationActivity registration = openRegistration(home, scrapbook);

        // The matching emails and passwords and the accepted terms make every client-side check
        // pass, so the request reaches the server.
        fill(registration, "bob@example.com", "bob@example.com", "secret1", "secret1", true);
        registration.findViewById(R.id.register_button).performClick();
        final String message = registration.getString(R.string.scrapbook_registration_succeeded_message);
        // The callable returns null until the latest dialog shows the success message; the dialog
        // it finds is waitFor's result.
        AlertDialog welcome = LaunchedApp.waitFor(new Callable<AlertDialog>() {
            @Override public AlertDialog call() {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                // String.valueOf turns a null message into the string null, which never equals the
                // expected text.
                return dialog != null && message.equals(String.valueOf(shadowOf(dialog).getMessage())) ? dialog : null;
            }
        });
        welcome.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A final copy lets the anonymous Callable read the activity.
        final RegistrationActivity finished = registration;
        LaunchedApp.waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                return finished.isFinishing();
            }
        });

        // Back on the scrapbook, the log-in form logs the new account in with its stored details.
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(home);
        instrumentation.callActivityOnResume(home);
        LaunchedApp.waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                StickyListHeadersListView list = scrapbook.findViewById(R.id.list_view);
                // A single entry in the list shows that the scrapbook loaded for the newly
                // logged-in account.
                return list.getAdapter() != null && list.getAdapter().getCount() == 1;
            }
        });
        assertEquals(View.VISIBLE, scrapbook.findViewById(R.id.logged_in_view).getVisibility());
        // Checks the server side as well: a session was opened for the registered email.
        assertTrue(AccountServer.INSTANCE.hasSession("bob@example.com"));
    }

    @Test public void eachMissingOrWrongFieldShowsItsError() throws Exception {
        // Registers this email beforehand, so the server's duplicate-email check fires later in
        // the test.
        AccountServer.INSTANCE.addUser("ann@example.com", "secret1");
        HomeActivity home = LaunchedApp.launch();
        RegistrationActivity registration = openRegistration(home, ScrapbookTest.openScrapbook(home));
        View register = registration.findViewById(R.id.register_button);

        // Valid fields but the terms box left unchecked, so only the terms check can fail.
        fill(registration, "bob@example.com", "bob@example.com", "secret1", "secret1", false);
        register.performClick();
        ScrapbookTest.waitForAlert(registration.getString(R.string.registration_invalid_fields_message));

        fill(registration, "bob@example.com", "rob@example.com", "secret1", "secret1", true);
        register.performClick();
        ScrapbookTest.waitForAlert(registration.getString(R.string.registration_emails_dont_match));

        fill(registration, "bob@example.com", "bob@example.com", "secret1", "secret2", true);
        register.performClick();
        ScrapbookTest.waitForAlert(registration.getString(R.string.registration_passwords_dont_match));
        // After a password mismatch the form clears the password field.
        assertEquals("", text(registration, R.id.password_field).getText().toString());

        // The server's own checks: a taken email and a short password.
        fill(registration, "Ann@example.com", "Ann@example.com", "abc", "abc", true);
        // The email differs from the registered one only in case and is still reported as taken;
        // the three-character password fails the server's length rule.
        register.performClick();
        // The expected text lists each server error under its field label, with Email before
        // Password.
        ScrapbookTest.waitForAlert("Please check these details:\n"
                + "\nEmail:  An account with this email address already exists"
                + "\nPassword:  Use at least 6 characters");
    }

    @Test public void turningTheScreenBeforeTheServerAnswersStillKeepsTheNewAccountsDetails() throws Exception {
        HomeActivity home = LaunchedApp.launch();
        // The activity is built by hand from the started intent, rather than through
        // openRegistration, so the test keeps the ActivityController and can recreate the screen.
        ScrapbookTest.openScrapbook(home).findViewById(R.id.register_button).performClick();
        ActivityController<RegistrationActivity> screen = Robolectric.buildActivity(RegistrationActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        fill(screen.get(), "bob@example.com", "bob@example.com", "secret1", "secret1", true);
        screen.get().findViewById(R.id.register_button).performClick();
        // Recreates the activity, as a rotation would, after the request is sent but before the
        // reply is handled.
        screen.recreate();

        // The answer reaches the screen's old form; the details are kept for the scrapbook's log-in.
        final SharedPreferences credentials = home.getSharedPreferences("SantaMariaScrapbookCredentialPreferences",
                Context.MODE_PRIVATE);
        // Passes once the reply has stored any credential entry in the preferences the scrapbook's
        // log-in reads.
        LaunchedApp.waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                return !credentials.getAll().isEmpty();
            }
        });
    }

    private static RegistrationActivity openRegistration(HomeActivity home, View scrapbook) {
        scrapbook.findViewById(R.id.register_button).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // Fails early if the register button started some other screen.
        assertEquals(RegistrationActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(RegistrationActivity.class, intent).setup().get();
    }

    /**
     * The title and names are always the same valid values, so each test changes only the email,
     * password and terms inputs it checks.
     */
    private static void fill(RegistrationActivity registration, String email, String confirmEmail, String password,
            String confirmPassword, boolean acceptTerms) {
        ((Spinner) registration.findViewById(R.id.title_field).findViewById(R.id.spinner)).setSelection(1);
        text(registration, R.id.first_name_field).setText("Bob");
        text(registration, R.id.last_name_field).setText("Brown");
        text(registration, R.id.email_field).setText(email);
        text(registration, R.id.confirm_email_field).setText(confirmEmail);
        text(registration, R.id.password_field).setText(password);
        text(registration, R.id.confirm_password_field).setText(confirmPassword);
        ((CheckBox) registration.findViewById(R.id.term_conditions_field).findViewById(R.id.check_box)).setChecked(acceptTerms);
    }

    private static EditText text(RegistrationActivity registration, int field) {
        // Each form field is a compound view whose inner EditText has the id field.
        return registration.findViewById(field).findViewById(R.id.field);
    }
}
