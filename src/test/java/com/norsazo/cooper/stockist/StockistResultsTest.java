/*
 * Tests the stockist results screen after a text search for Marlow, a town the DeviceGeocoder
 * shadow knows under two postcodes. The map shows two markers. A map move searches again after a
 * second, and the list then sorts stockists by distance from the map's centre. A stockist's detail
 * offers calling and adding to contacts. Two more tests pick a stockist through
 * ChooseStockistActivity while the geocoder is offline or knows no place, and require the detail
 * screen to open without an exception on any thread.
 */
package com.norsazo.cooper.stockist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.common.collect.HashBiMap;
import com.norsazo.cooper.HomeActivity;
import com.norsazo.cooper.LaunchedApp;
import com.norsazo.cooper.R;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
public class StockistResultsTest {

    /**
     * Both postcodes name the town Marlow, and the text search for Marlow below expects two
     * markers.
     */
    @Before public void places() {
        DeviceGeocoder.reset();
        DeviceGeocoder.place("SL7 1NB", "Marlow", 51.5650, -0.7850);
        DeviceGeocoder.place("SL7 1YL", "Marlow", 51.5790, -0.7600);
    }

    @Test public void textSearchShowsStockistsOnTheMapThenSortedInTheListThenOneInDetail() throws Exception {
        HomeActivity home = LaunchedApp.launch();
        // This sets up a phone with telephony and a ready SIM, the setup under which the detail
        // screen's call button is exercised below.
        shadowOf(home.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        shadowOf((TelephonyManager) home.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
        FindStockistFragment find = (FindStockistFragment) LaunchedApp.open(home, "STOCKISTS");
        ((EditText) find.getView().findViewById(R.id.edittext_location)).setText("Marlow");
        find.getView().findViewById(R.id.button_search).performClick();

        StockistResultsFragment results = Home.waitForScreen(home, StockistResultsFragment.class);
        StockistMapFragment map = (StockistMapFragment) results.getChildFragmentManager().findFragmentById(R.id.frameLayout);
        final HashBiMap<?, ?> markers = LaunchedApp.injected(map, HashBiMap.class);
        LaunchedApp.waitFor(() -> markers.size() == 2);

        // The user moves the map: a second later the app searches again around its centre.
        final List<StockistLocatorService.StockistsFoundEvent> found = new ArrayList<>();
        // The listener is registered after the first search has answered, so only the search
        // triggered by the map move is counted.
        LaunchedApp.injected(results, Bus.class).register(new Object() {
            @Subscribe public void stockistsFound(StockistLocatorService.StockistsFoundEvent event) {
                found.add(event);
            }
        });
        map.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(51.5800, -0.7580), 13));
        // One second of main-looper time lets the delayed search around the new centre fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        LaunchedApp.waitFor(() -> found.size() == 1);
        // The map gives each found stockist a latitude when it places it, so the test waits for
        // all of them before the list sorts by distance.
        for (final Stockist stockist : found.get(0).stockists) {
            LaunchedApp.waitFor(() -> stockist.getAddress().hasLatitude()); // the map places them
        }

        // The list: nearest to the map's centre first, with distances; a range change leaves it.
        results.getView().findViewById(R.id.radioList).performClick();
        ((Spinner) results.getView().findViewById(R.id.spinner_product_range)).setSelection(1);
        // Idling the looper applies the switch to the list and the range change before the rows
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = results.getView().findViewById(android.R.id.list);
        // The centre (51.5800, -0.7580) is about 0.2 km from SL7 1YL (51.5790, -0.7600) and about
        // 2.5 km from SL7 1NB (51.5650, -0.7850). Thames Paint and Paper, at SL7 1YL, therefore
        // comes first.
        assertEquals("Thames Paint and Paper (1 mile away)", row(list, 0));
        assertEquals("Marlow Decorating Centre (2 miles away)", row(list, 1));

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        StockistDetailFragment detail = Home.waitForScreen(home, StockistDetailFragment.class);
        View view = detail.getView();
        // The address lines are joined with a comma and a newline. The detail map frame is shown
        // as well.
        assertEquals("Unit 4,\nGlobe Park,\nMarlow,\nBuckinghamshire,\nSL7 1YL",
                ((TextView) view.findViewById(R.id.textview_stockist_details)).getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.mapFrame).getVisibility());
        view.findViewById(R.id.button_call_stockist).performClick();
        // The dial intent's URI holds the number with its space removed. The contacts intent below
        // keeps the number as displayed.
        assertEquals("tel:01632960202", shadowOf(home).getNextStartedActivity().getDataString());
        view.findViewById(R.id.button_add_to_contacts).performClick();
        Intent contact = shadowOf(home).getNextStartedActivity();
        assertEquals(ContactsContract.Intents.Insert.ACTION, contact.getAction());
        assertEquals("01632 960202", contact.getStringExtra(ContactsContract.Intents.Insert.PHONE));
    }

    @Test public void withoutTheGeocoderTheListActivityStillLeadsToTheDetail() throws Exception {
        // With the geocoder shadow offline, the stockist's place cannot be looked up at all.
        DeviceGeocoder.setOffline(true);
        listActivityLeadsToTheDetailWithoutItsPlace();
    }

    @Test public void aPostcodeThatTheGeocoderDoesNotKnowStillLeadsToTheDetail() throws Exception {
        // After a reset the geocoder shadow knows no postcode, so SL7 1NB is not found.
        DeviceGeocoder.reset();
        listActivityLeadsToTheDetailWithoutItsPlace();
    }

    /**
     * The helper reaches the detail screen through the stockist chooser and requires that no
     * thread ended with an uncaught exception on the way.
     */
    private static void listActivityLeadsToTheDetailWithoutItsPlace() throws Exception {
        // As on a phone, an exception on any thread ends the app.
        final List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // The default handler is saved, and every uncaught exception from any thread is collected
        // instead of ending the run. The saved handler is put back before the assertions.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        HomeActivity home = LaunchedApp.launch();
        FindStockistFragment find = (FindStockistFragment) LaunchedApp.open(home, "STOCKISTS");
        ((EditText) find.getView().findViewById(R.id.edittext_location)).setText("SL7 1NB");
        find.getView().findViewById(R.id.button_search).performClick();
        StockistResultsFragment results = Home.waitForScreen(home, StockistResultsFragment.class);

        results.getView().findViewById(R.id.stockist_list_button).performClick();
        Intent pick = shadowOf(home).getNextStartedActivity();
        // The chooser is built from the intent the results screen started. Its result is then
        // handed back to the home activity by hand, since Robolectric does not return it.
        ChooseStockistActivity chooser = Robolectric.buildActivity(ChooseStockistActivity.class, pick).setup().get();
        ListView list = chooser.findViewById(android.R.id.list);
        // Row 1 is the chooser's second stockist, which the final assertion expects to be Thames
        // Paint and Paper.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        shadowOf(home).receiveResult(pick, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());

        StockistDetailFragment detail = Home.waitForScreen(home, StockistDetailFragment.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the screen is drawn
        // The progress bar is hidden once the detail screen has finished loading, with or without
        // the stockist's place.
        LaunchedApp.waitFor(() -> detail.getView().findViewById(R.id.progressBar).getVisibility() == View.GONE);
        Thread.sleep(100); // a failure handled off the main thread has ended its thread by now
        Thread.setDefaultUncaughtExceptionHandler(handler);
        assertEquals(Collections.emptyList(), crashes);
        assertEquals("Thames Paint and Paper",
                ((TextView) detail.getView().findViewById(R.id.textview_stockist_name)).getText().toString());
    }

    /**
     * The helper returns a row's name and distance joined by a space, for example "Thames Paint
     * and Paper (1 mile away)".
     */
    private static String row(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.stockist_name)).getText() + " "
                + ((TextView) row.findViewById(R.id.stockist_distance)).getText();
    }
}
