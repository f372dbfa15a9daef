/*
 * End-to-end tests of the stockist finder. Each test launches the home activity under Robolectric,
 * opens the stockists section and drives its search box, near-me button, town chooser and map. The
 * DeviceGeocoder shadow answers only for the places registered with place. The StockistServer stub
 * records every search it receives, so a test can count them and check their order. Both keep
 * static state, so the setup method clears them before each test. A test reads the map's markers
 * from the HashBiMap injected into the map fragment, which pairs each Marker with the Stockist it
 * shows.
 */
package com.norsazo.cooper.stockist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.common.collect.HashBiMap;
import com.norsazo.cooper.HomeActivity;
import com.norsazo.cooper.LaunchedApp;
import com.norsazo.cooper.R;
import com.norsazo.stubserver.StockistServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Arrays;

/**
 * The DeviceGeocoder shadow replaces the platform geocoder for every test here, so only places
 * registered through place can be found.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
public class FindStockistTest {

    /**
     * The geocoder shadow and StockistServer.INSTANCE are static and outlive a single test, so
     * both are reset first. Newport and Maidenhead are then registered for every test, and a test
     * adds any other place it needs.
     */
    @Before public void places() {
        DeviceGeocoder.reset();
        DeviceGeocoder.place("PO30 1SS", "Newport", 50.7010, -1.2920);
        DeviceGeocoder.place("SL6 1HZ", "Maidenhead", 51.5225, -0.7197);
        StockistServer.INSTANCE.reset();
    }

    /**
     * The chooser is expected to list Newport in more than one county, with the Isle of Wight
     * entry at position 1. Picking that entry should reach the results screen, where one marker
     * appears for Island Paints.
     */
    @Test public void aTownFoundInSeveralCountiesAsksWhichThenShowsItsStockists() throws Exception {
        HomeActivity home = LaunchedApp.launch();
        FindStockistFragment find = (FindStockistFragment) LaunchedApp.open(home, "STOCKISTS");
        search(find, "Newport");

        ChooseAddressFragment towns = Home.waitForScreen(home, ChooseAddressFragment.class);
        ListView list = towns.getListView();
        // Passing null as the convert view makes the adapter build a fresh row, so its text can be
        // read without a laid-out list.
        assertEquals("Newport, Isle of Wight", ((TextView) list.getAdapter().getView(1, null, list)).getText().toString());
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);

        StockistResultsFragment results = Home.waitForScreen(home, StockistResultsFragment.class);
        final HashBiMap<?, ?> markers = LaunchedApp.injected(
                results.getChildFragmentManager().findFragmentById(R.id.frameLayout), HashBiMap.class);
        // Markers are added after the results screen appears, so the test polls until the bimap
        // holds exactly one pair before it reads that pair.
        LaunchedApp.waitFor(() -> markers.size() == 1);
        assertEquals("Island Paints", ((Stockist) markers.values().iterator().next()).getName());
    }

    /**
     * A map-triggered search can finish while the town chooser started by a typed search is still
     * open. The chooser must still list its towns, and picking one must set RESULT_OK.
     */
    @Test public void aMapSearchAnsweredWhileTheTownChooserShowsLeavesTheChooserWorking() throws Exception {
        // Marlow is registered at the very centre the map is moved to below, so the map's own
        // search has a stockist there to find.
        DeviceGeocoder.place("SL7 1NB", "Marlow", 51.5650, -0.7850);
        HomeActivity home = LaunchedApp.launch();
        FindStockistFragment find = (FindStockistFragment) LaunchedApp.open(home, "STOCKISTS");
        search(find, "SL6 1HZ");
        StockistResultsFragment results = Home.waitForScreen(home, StockistResultsFragment.class);
        StockistMapFragment map = (StockistMapFragment) results.getChildFragmentManager().findFragmentById(R.id.frameLayout);
        final HashBiMap<?, ?> markers = LaunchedApp.injected(map, HashBiMap.class);
        LaunchedApp.waitFor(() -> markers.size() == 1);

        // The user drags the map, and before its search starts a second later, searches for "ma".
        map.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(51.5650, -0.7850), 13));
        EditText searchBox = results.getView().findViewById(R.id.search_edit_text);
        searchBox.setText("ma");
        searchBox.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Robolectric does not start activities by itself. The intent the results screen sent is
        // taken, and the chooser is built from it by hand, so both screens are live together.
        Intent towns = LaunchedApp.nextStartedActivity(home);
        ChooseAddressActivity chooser = Robolectric.buildActivity(ChooseAddressActivity.class, towns).setup().get();
        // One second of main-looper time lets the map's delayed search fire while the chooser is
        // showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        LaunchedApp.waitFor(() -> markers.values().stream().anyMatch( // the map's answer has arrived
                stockist -> ((Stockist) stockist).getName().equals("Marlow Decorating Centre")));

        ListView list = chooser.findViewById(android.R.id.list);
        assertEquals("Maidenhead, Berkshire", ((TextView) list.getAdapter().getView(1, null, list)).getText().toString());
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
    }

    @Test public void nearMeLooksUpTheDevicesPlaceOnceThenAMarkerOpensItsStockist() throws Exception {
        HomeActivity home = LaunchedApp.launch();
        // Location permission is granted before the near-me button is tapped, so the test never
        // goes through a permission request.
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) home.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(51.5230);
        here.setLongitude(-0.7200);
        // The fix is dated now and has 50 m accuracy. The assertion below requires that, with such
        // a fix, location updates are already stopped when the click returns.
        here.setAccuracy(50);
        here.setTime(System.currentTimeMillis());
        // The same fix is set for both the network and the GPS provider, so whichever provider the
        // app reads gives the same place. That place lies just beside the coordinates registered
        // for SL6 1HZ.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        FindStockistFragment find = (FindStockistFragment) LaunchedApp.open(home, "STOCKISTS");
        find.getView().findViewById(R.id.button_near_location).performClick();
        // The fix was good: updates stop at once, and only one lookup is made for it.
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());

        StockistResultsFragment results = Home.waitForScreen(home, StockistResultsFragment.class);
        StockistMapFragment map = (StockistMapFragment) results.getChildFragmentManager().findFragmentById(R.id.frameLayout);
        final HashBiMap<?, ?> markers = LaunchedApp.injected(map, HashBiMap.class);
        LaunchedApp.waitFor(() -> markers.size() == 1);
        // The map, placed on the device's location, searched there too.
        LaunchedApp.waitFor(() -> StockistServer.INSTANCE.searches().size() == 2);
        assertEquals(Arrays.asList("SL6 1HZ", "SL6 1HZ"), StockistServer.INSTANCE.searches());

        // This calls the map's info-window handler with the only marker, as a tap on its window
        // would, and expects the detail screen for that marker's stockist.
        map.onInfoWindowClick((Marker) markers.keySet().iterator().next());
        StockistDetailFragment detail = Home.waitForScreen(home, StockistDetailFragment.class);
        assertEquals("Maidenhead Colour Shop",
                ((TextView) detail.getView().findViewById(R.id.textview_stockist_name)).getText().toString());
    }

    @Test public void anEmptySearchIsRefusedNoStockistsIsToldAndOfflineTheSearchWaits() throws Exception {
        HomeActivity home = LaunchedApp.launch();
        FindStockistFragment find = (FindStockistFragment) LaunchedApp.open(home, "STOCKISTS");
        View view = find.getView();
        // Text made only of spaces counts as empty, so no search starts and the loading layout
        // stays hidden.
        search(find, "   ");
        assertEquals(View.GONE, view.findViewById(R.id.layout_loading).getVisibility());

        search(find, "Lerwick");
        LaunchedApp.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(home.getString(R.string.title_no_stockists),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The server saw only Lerwick, which confirms that the blank search never reached it.
        assertEquals(Arrays.asList("Lerwick"), StockistServer.INSTANCE.searches());
        assertEquals(View.VISIBLE, view.findViewById(R.id.layout_controls).getVisibility());

        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means offline. Broadcasting CONNECTIVITY_ACTION tells the app's
        // receivers about it, and idling the main looper delivers the broadcast before the checks.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, view.findViewById(R.id.layout_connectivity).getVisibility());
        assertFalse(view.findViewById(R.id.button_search).isEnabled());
    }

    /**
     * The helper types the text into the location box and taps search, as a user would. It leaves
     * waiting for the result to the caller.
     */
    private static void search(FindStockistFragment find, String text) {
        ((EditText) find.getView().findViewById(R.id.edittext_location)).setText(text);
        find.getView().findViewById(R.id.button_search).performClick();
    }
}
