package com.norsazo.cooper.stockist;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the phone's geocoding service. Robolectric's own ShadowGeocoder keeps its answers
 * per Geocoder and answers no lookup by name; the app makes a Geocoder for each lookup service and
 * looks stockists up by postcode. This one answers from the places a test adds: a name finds the
 * place of that postcode or town, a position the nearest place.
 */
@Implements(Geocoder.class)
public class DeviceGeocoder {

    /**
     * Static, because the app makes a Geocoder for each lookup service and every instance must see
     * the same places. Copy-on-write lets a lookup iterate while a test adds a place.
     */
    private static final List<Address> PLACES = new CopyOnWriteArrayList<Address>();
    /**
     * Volatile, so a lookup on another thread sees a change made by the test thread.
     */
    private static volatile boolean offline;

    /** Adds a place that the geocoder knows. */
    public static void place(String postcode, String town, double latitude, double longitude) {
        Address address = new Address(Locale.UK);
        address.setPostalCode(postcode);
        address.setLocality(town);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        PLACES.add(address);
    }

    /** Makes every lookup fail as without a network, or work again. */
    public static void setOffline(boolean isOffline) {
        offline = isOffline;
    }

    /**
     * Statics outlive a test, so each test calls this before adding its places.
     */
    public static void reset() {
        PLACES.clear();
        offline = false;
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int maxResults) throws IOException {
        check();
        List<Address> found = new ArrayList<Address>();
        for (Address place : PLACES) {
            // Only a whole postcode or town matches, ignoring case; a partial name such as "Marl"
            // finds nothing here.
            if (name.equalsIgnoreCase(place.getPostalCode()) || name.equalsIgnoreCase(place.getLocality())) {
                found.add(place);
            }
        }
        // The list is capped at maxResults and keeps the order in which places were added.
        return found.subList(0, Math.min(maxResults, found.size()));
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
        check();
        Address nearest = null;
        // Starting at the largest float lets the first place always win. Because the comparison is
        // strict, a tie keeps the earlier place.
        float nearestDistance = Float.MAX_VALUE;
        float[] distance = new float[1];
        for (Address place : PLACES) {
            Location.distanceBetween(latitude, longitude, place.getLatitude(), place.getLongitude(), distance);
            if (distance[0] < nearestDistance) {
                nearest = place;
                nearestDistance = distance[0];
            }
        }
        // At most one address is returned, whatever maxResults is. The list is empty when no place
        // is known or maxResults is 0.
        return nearest == null || maxResults == 0 ? new ArrayList<Address>() : Collections.singletonList(nearest);
    }

    private static void check() throws IOException {
        if (offline) {
            // As on a phone, the lookup fails only after the service has tried the network.
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                // An interrupt is kept on the thread, and the lookup still fails.
                Thread.currentThread().interrupt();
            }
            throw new IOException("The geocoding service cannot be reached");
        }
    }
}
