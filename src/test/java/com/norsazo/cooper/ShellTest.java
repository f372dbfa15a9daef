/*
 * Launches the app with LaunchedApp and checks what the home screen gets from the shell. Events
 * posted on the bus must raise alert dialogs with their title and message. The action bar must
 * show the saved items, basket and account items, and its search item must start the search screen
 * for a result.
 */
package com.norsazo.cooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.Menu;
import android.widget.TextView;

import com.norsazo.cooper.search.SearchActivity;
import com.squareup.otto.Bus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;

/**
 * What the shell gives every screen: alerts for events on the bus and the action bar.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    @Test public void notificationAndErrorEventsShowAlerts() throws Exception {
        HomeActivity home = LaunchedApp.launch();
        // The bus is read by reflection from the first Bus-typed field of the splash or its
        // superclasses, so the events go through the bus the splash was injected with.
        Bus bus = LaunchedApp.injected(LaunchedApp.splash, Bus.class);

        bus.post(new NotificationEvent(home, "Saved", "The colour was saved."));
        // No looper idle runs between the post and this read, so the dialog must already be
        // showing once post returns.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The colour was saved.", shadowOf(alert).getMessage().toString());
        assertEquals("Saved", ((TextView) shadowOf(alert).getCustomTitleView().findViewById(R.id.title_text_view)).getText().toString());

        bus.post(new ErrorEvent(home, "No connection"));
        assertEquals("No connection", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test public void actionBarOffersSavedItemsSearchBasketAndAccount() throws Exception {
        HomeActivity home = LaunchedApp.launch();
        Menu menu = new RoboMenu(home);
        // Both calls are made by hand on a RoboMenu, so the items exist and their visibility is
        // set as the framework would set them before showing the menu.
        home.onCreateOptionsMenu(menu);
        home.onPrepareOptionsMenu(menu);

        assertTrue(menu.findItem(R.id.menu_saveditems).isVisible());
        assertTrue(menu.findItem(R.id.menu_orderitems).isVisible());
        assertTrue("commerce is on", menu.findItem(R.id.menu_account).isVisible());

        shadowOf(home).clickMenuItem(R.id.menu_search);
        ShadowActivity.IntentForResult search = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(SearchActivity.class.getName(), search.intent.getComponent().getClassName());
        // The search screen must be started with request code 42.
        assertEquals(42, search.requestCode);
    }
}
