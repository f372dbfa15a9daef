/*
 * Declares the stockist search operations and the event objects that carry their outcomes. A
 * search starts from coordinates, with or without a distance, from a free-text location, or from
 * an Address, and the product range may be null in each case. The nested classes hold the data for
 * a result list, an HTTP failure, a geocoder failure, or a list of candidate addresses.
 */
package com.norsazo.cooper.stockist;

import android.location.Address;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public interface StockistLocatorService
{
    class StockistsFoundEvent
    {
        public final ArrayList<Stockist> stockists;
        public final String productRange;
        /**
         * Unlike the other fields this one is not final, so it can be replaced after the event is
         * built.
         */
        public GeoLocation searchLocation;

        public StockistsFoundEvent(List<Stockist> stockists, GeoLocation searchLocation, String productRange)
        {
            // The list is cast, not copied, so callers must pass an ArrayList or a
            // ClassCastException is thrown here. MultiplePlacesEvent has the same requirement.
            this.stockists = (ArrayList<Stockist>)stockists;
            this.searchLocation = searchLocation;
            this.productRange = productRange;
        }
    }

    class HttpRequestFailedEvent
    {
        public enum HttpRequestFailureReason
        {
            NO_RESPONSE,
            NO_STOCKISTS_FOUND,
            NO_LOCATIONS_FOUND,
            BAD_RESPONSE_FORMAT
        }

        /**
         * Each failure event pairs one enum reason with the exception that accompanied it.
         */
        public final HttpRequestFailureReason reason;
        public final Exception exception;

        public HttpRequestFailedEvent(HttpRequestFailureReason reason, Exception e)
        {
            this.reason = reason;
            this.exception = e;
        }
    }

    class GeocoderFailedEvent
    {
        public enum GeocoderFailureReason
        {
            NO_RESPONSE,
            NO_LOCATIONS_FOUND,
            NO_ADDRESS_AT_LOCATION
        }

        public final GeocoderFailureReason reason;
        public final Exception exception;

        public GeocoderFailedEvent(GeocoderFailureReason reason, Exception e)
        {
            this.reason = reason;
            this.exception = e;
        }
    }

    class MultiplePlacesEvent
    {
        public final ArrayList<Address> addresses;

        public MultiplePlacesEvent(List<Address> addresses)
        {
            this.addresses = (ArrayList<Address>)addresses;
        }
    }

    void findStockists(double latitude, double longitude, @Nullable String productRange);
    void findStockists(double latitude, double longitude, @Nullable String productRange, float distance);
    void findStockists(String location, @Nullable String productRange);
    void findStockists(Address address, @Nullable String productRange);
}
