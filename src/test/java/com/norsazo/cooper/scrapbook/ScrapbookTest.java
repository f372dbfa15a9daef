/*
 * Tests the home screen's scrapbook section against AccountServer. Tests register a user and
 * scrapbook entries on the server, open the SCRAPBOOK fragment through LaunchedApp and fill the
 * log in form. They then poll with LaunchedApp.waitFor until the asynchronous login or logout has
 * changed the views. openScrapbook, logIn and waitForAlert are public static helpers. The account
 * server is reset after each test.
 */
package com.norsazo.cooper.scrapbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norsazo.cooper.HomeActivity;
import com.norsazo.cooper.LaunchedApp;
import com.norsazo.cooper.R;
import com.norsazo.cooper.views.PaintColourView;
import com.norsazo.cooper.visualizer.LaunchingActivity;
import com.norsazo.stubserver.AccountServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.Callable;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The home screen's scrapbook section: log in to the SantaMaria account, the account's scrapbook
 * from the server, visualize, log out.
 */
@RunWith(RobolectricTestRunner.class)
public class ScrapbookTest {

    /**
     * Resets the shared AccountServer after every test, because each test adds its own user.
     */
    @After public void resetServer() {
        AccountServer.INSTANCE.reset();
    }

    @Test public void logsInShowsScrapbookColoursAndProductsVisualizesAndLogsOut() throws Exception {
        // The user gets two colour entries and one product entry with a colour. Together with the
        // account row at position 0, that makes the four rows waited for below.
        AccountServer.INSTANCE.addUser("ann@example.com", "secret1");
        AccountServer.INSTANCE.addToScrapbook("ann@example.com", "4");
        AccountServer.INSTANCE.addToScrapbook("ann@example.com", "10");
        AccountServer.INSTANCE.addProductToScrapbook("ann@example.com", "5211001", "8");
        HomeActivity home = LaunchedApp.launch();
        final View scrapbook = openScrapbook(home);

        // The email is typed in mixed case but was registered in lower case, so login is expected
        // to match it regardless of case.
        logIn(scrapbook, "Ann@Example.com", "secret1");
        final StickyListHeadersListView list = scrapbook.findViewById(R.id.list_view);
        // Login and the scrapbook load finish asynchronously, so the test polls until the adapter
        // exists and holds all four rows.
        LaunchedApp.waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == 4;
            }
        });
        assertEquals(View.VISIBLE, scrapbook.findViewById(R.id.logged_in_view).getVisibility());
        assertEquals(View.GONE, scrapbook.findViewById(R.id.not_logged_in_view).getVisibility());
        ListAdapter adapter = list.getAdapter();
        // Rows are built with the wrapped ListView as parent, because the sticky headers view
        // wraps a ListView rather than being one.
        ListView listView = list.getWrappedList();
        // The colours come back in the order their requests finish.
        assertEquals(new HashSet<String>(Arrays.asList("Sunflower", "Harbour Blue")), new HashSet<String>(Arrays.asList(
                colourName(adapter.getView(1, null, listView)), colourName(adapter.getView(2, null, listView)))));
        // Position 3 is the product row, which shows both the product title and the colour chosen
        // for it.
        View product = adapter.getView(3, null, listView);
        assertEquals("Vinyl Matt Emulsion", ((TextView) product.findViewById(R.id.product_title)).getText().toString());
        assertEquals("Sage Leaf", colourName(product));

        listView.getChildAt(1).findViewById(R.id.save_button).performClick();  // the row on screen
        assertEquals(1, home.getSavedItemsRepository().getSavedItemsCount());
        // Visualize on the first colour row starts LaunchingActivity, which Robolectric records
        // and the test reads back as the next started intent.
        adapter.getView(1, null, listView).findViewById(R.id.visualize_button).performClick();
        Intent visualize = shadowOf(home).getNextStartedActivity();
        assertEquals(LaunchingActivity.class.getName(), visualize.getComponent().getClassName());

        // Log out sits on the account row at position 0. The test waits for the logged-out view,
        // then checks that the server no longer holds a session for the user.
        adapter.getView(0, null, listView).findViewById(R.id.log_out_button).performClick();
        LaunchedApp.waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                return scrapbook.findViewById(R.id.not_logged_in_view).getVisibility() == View.VISIBLE;
            }
        });
        assertFalse(AccountServer.INSTANCE.hasSession("ann@example.com"));
    }

    @Test public void wrongPasswordAndEmptyFieldShowTheirErrors() throws Exception {
        AccountServer.INSTANCE.addUser("ann@example.com", "secret1");
        HomeActivity home = LaunchedApp.launch();
        View scrapbook = openScrapbook(home);

        // An empty password brings the invalid fields message; waitForAlert dismisses each alert
        // so the next call can match a new one.
        logIn(scrapbook, "ann@example.com", "");
        waitForAlert(home.getString(R.string.registration_invalid_fields_message));

        // A wrong password brings the credentials error, and the section stays logged out with no
        // session on the server.
        logIn(scrapbook, "ann@example.com", "wrong-password");
        waitForAlert(home.getString(R.string.santamaria_credentials_error));
        assertEquals(View.VISIBLE, scrapbook.findViewById(R.id.not_logged_in_view).getVisibility());
        assertFalse(AccountServer.INSTANCE.hasSession("ann@example.com"));
    }

    /**
     * Opens the SCRAPBOOK section and returns the fragment's root view, failing the test if
     * another fragment took the section.
     */
    public static View openScrapbook(HomeActivity home) {
        Fragment fragment = LaunchedApp.open(home, "SCRAPBOOK");
        assertTrue(fragment instanceof ScrapbookListFragment);
        return fragment.getView();
    }

    /**
     * Both form fields wrap an inner EditText with the same id R.id.field, so each is found inside
     * its own field view before the log in button is pressed.
     */
    public static void logIn(View scrapbook, String email, String password) {
        ((EditText) scrapbook.findViewById(R.id.email_field).findViewById(R.id.field)).setText(email);
        ((EditText) scrapbook.findViewById(R.id.password_field).findViewById(R.id.field)).setText(password);
        scrapbook.findViewById(R.id.log_in_button).performClick();
    }

    /** Waits for the alert that CooperApplication shows for an ErrorEvent. */
    public static void waitForAlert(final String message) throws Exception {
        // Polls until the latest alert dialog is showing with exactly the expected message.
        // String.valueOf turns the shadow's message into a String for the comparison.
        LaunchedApp.waitFor(new Callable<Boolean>() {
            @Override public Boolean call() {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                return dialog != null && dialog.isShowing() && message.equals(String.valueOf(shadowOf(dialog).getMessage()));
            }
        });
        // Dismissing the alert means it is no longer showing, so a later waitForAlert cannot match
        // it again.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
    }

    /**
     * Reads the Colour held by a row's PaintColourView and returns its name.
     */
    private static String colourName(View row) {
        return ((PaintColourView) row.findViewById(R.id.paint_colour_view)).getColour().getName();
    }
}
