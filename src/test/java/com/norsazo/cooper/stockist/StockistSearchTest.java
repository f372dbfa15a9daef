/*
 * Drives StockistLocatorService directly and records each event it posts on the main-thread bus as
 * one string, so a test can check the outcome each kind of search gives. The test object registers
 * itself on the bus. Its subscribers turn found stockists, a multi-town choice, an HTTP failure
 * and a geocoder failure into outcome strings. The first five searches run together and may answer
 * in any order, so they are sorted by a fixed list of prefixes before comparing. The later
 * searches are awaited one at a time, so their order is fixed.
 */
package com.norsazo.cooper.stockist;

import static org.junit.Assert.assertEquals;

import com.norsazo.cooper.HomeActivity;
import com.norsazo.cooper.LaunchedApp;
import com.norsazo.cooper.infrastructure.GeocodeService;
import com.norsazo.cooper.infrastructure.MainThreadBus;
import com.norsazo.cooper.infrastructure.network.http.WebClient;
import com.norsazo.cooper.stockist.StockistLocatorService.GeocoderFailedEvent.GeocoderFailureReason;
import com.norsazo.cooper.stockist.StockistLocatorService.HttpRequestFailedEvent.HttpRequestFailureReason;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The stockist search behind the stockist screens, and each of its outcomes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
public class StockistSearchTest {

    /**
     * The subscribers append to this list on the bus's thread, and the test polls its size through
     * waitFor.
     */
    private final List<String> outcomes = new ArrayList<String>();

    @Subscribe public void found(StockistLocatorService.StockistsFoundEvent event) {
        List<String> names = new ArrayList<String>();
        for (Stockist stockist : event.stockists) {
            names.add(stockist.getName());
        }
        outcomes.add("stockists " + names);
    }

    @Subscribe public void places(StockistLocatorService.MultiplePlacesEvent event) {
        // Only the first two addresses are read, which gives "towns Newport, Gwent; Newport, Isle
        // of Wight" for the Newport search.
        outcomes.add("towns " + event.addresses.get(0).getAddressLine(0) + "; " + event.addresses.get(1).getAddressLine(0));
    }

    @Subscribe public void failed(StockistLocatorService.HttpRequestFailedEvent event) {
        outcomes.add(event.reason.name());
    }

    @Subscribe public void failed(StockistLocatorService.GeocoderFailedEvent event) {
        outcomes.add("geocoder " + event.reason.name());
    }

    @Test public void eachAnswerOfTheSearchHasItsOutcome() throws Exception {
        HomeActivity home = LaunchedApp.launch();
        StockistLocatorService search = LaunchedApp.injected(LaunchedApp.open(home, "STOCKISTS"), StockistLocatorService.class);
        MainThreadBus bus = LaunchedApp.injected(search, MainThreadBus.class);
        bus.register(this);
        search.findStockists("Marl", null); // one town: searched again by its name
        search.findStockists("Newport", null);
        search.findStockists("Lerwick", null); // a place without stockists
        search.findStockists("Atlantis", null);
        // Maidenhead is registered only now, just before the search by coordinates, which then
        // finds Maidenhead Colour Shop.
        DeviceGeocoder.place("SL6 1HZ", "Maidenhead", 51.5225, -0.7197);
        search.findStockists(51.52, -0.72, null);
        LaunchedApp.waitFor(() -> outcomes.size() == 5);
        assertEquals("[stockists [Marlow Decorating Centre, Thames Paint and Paper], towns Newport, Gwent; Newport, Isle of Wight, "
                + HttpRequestFailureReason.NO_STOCKISTS_FOUND + ", " + HttpRequestFailureReason.NO_LOCATIONS_FOUND
                + ", stockists [Maidenhead Colour Shop]]", sorted(outcomes));

        WebClient webClient = LaunchedApp.injected(search, WebClient.class);
        GeocodeService geocoder = LaunchedApp.injected(search, GeocodeService.class);
        // These locators are built directly from the same bus, web client and geocoder, but with
        // other base URLs. The data URL's answer gives BAD_RESPONSE_FORMAT, and port 1 gives
        // NO_RESPONSE.
        new StockistLocatorServiceDuluxUK(bus, webClient, geocoder, "http://localhost:8765/data").findStockists("Marlow", null);
        LaunchedApp.waitFor(() -> outcomes.size() == 6);
        new StockistLocatorServiceDuluxUK(bus, webClient, geocoder, "http://localhost:1").findStockists("Marlow", null);
        LaunchedApp.waitFor(() -> outcomes.size() == 7);
        // After a reset the geocoder shadow has no address at these coordinates. Once it is
        // offline, it gives no response at all.
        DeviceGeocoder.reset();
        search.findStockists(51.52, -0.72, null);
        LaunchedApp.waitFor(() -> outcomes.size() == 8);
        DeviceGeocoder.setOffline(true);
        search.findStockists(51.52, -0.72, null);
        LaunchedApp.waitFor(() -> outcomes.size() == 9);
        assertEquals("[" + HttpRequestFailureReason.BAD_RESPONSE_FORMAT + ", " + HttpRequestFailureReason.NO_RESPONSE
                + ", geocoder " + GeocoderFailureReason.NO_ADDRESS_AT_LOCATION + ", geocoder " + GeocoderFailureReason.NO_RESPONSE + "]",
                outcomes.subList(5, 9).toString());
    }

    /** The first five outcomes in the order of their searches: the answers come back in any order. */
    private static String sorted(List<String> outcomes) {
        // Each prefix picks out one expected outcome. Both stockist outcomes start with "stockists
        // [", so the town name is kept to tell them apart. An outcome matching no prefix is
        // dropped, and one matching two prefixes would be added twice.
        String[] order = {"stockists [Marlow", "towns", "NO_STOCKISTS", "NO_LOCATIONS", "stockists [Maidenhead"};
        List<String> result = new ArrayList<String>();
        for (String start : order) {
            for (String outcome : outcomes.subList(0, 5)) {
                if (outcome.startsWith(start)) {
                    result.add(outcome);
                }
            }
        }
        return result.toString();
    }
}
