/*
 * Looks up paint stockists by querying a remote JSON search service with a postcode or place name.
 * Every entry point ends in the string overload: the Address overload passes in its first address
 * line, and the coordinate overloads first reverse-geocode to a postcode or locality. Results
 * never come back as return values; every outcome is posted on the injected main-thread bus as a
 * found, choose-a-place or failure event. A reply listing exactly one town starts a second search
 * for that town's name without a bus event, so one call can make two HTTP requests.
 */
package com.norsazo.cooper.stockist;

import android.location.Address;
import android.net.Uri;

import com.norsazo.cooper.infrastructure.GeocodeService;
import com.norsazo.cooper.infrastructure.MainThreadBus;
import com.norsazo.cooper.infrastructure.network.http.DefaultJsonResponseHandler;
import com.norsazo.cooper.infrastructure.network.http.WebClient;
import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import org.apache.http.HttpResponse;

public class StockistLocatorServiceDuluxUK implements StockistLocatorService {

    /**
     * Shared by every response handler to map the JSON body onto the nested DuluxResponse classes.
     */
    private final Gson gson = new Gson();
    protected final MainThreadBus bus;
    private final WebClient webClient;
    private final GeocodeService geocoder;
    private final String serviceUrl;

    @Inject
    public StockistLocatorServiceDuluxUK(MainThreadBus bus, WebClient webClient, GeocodeService geocoder, String serviceUrl) {
        this.bus = bus;
        this.webClient = webClient;
        this.geocoder = geocoder;
        this.serviceUrl = serviceUrl;
    }

    @Override
    public void findStockists(Address postcode, String productRange) {
        findStockists(postcode.getAddressLine(0), productRange);
    }

    @Override
    public void findStockists(final double latitude, final double longitude, final String productRange) {

        // Asks for at most one result, so only the first match is examined below.
        geocoder.getFromLocation(latitude, longitude, 1, new GeocodeService.ResultHandler() {
            @Override
            public void handleGeocodeResult(List<Address> geocodeResults) {
                if (geocodeResults.size() == 0){
                    // No results from geocoder
                    bus.postOnMainThread(new GeocoderFailedEvent(GeocoderFailedEvent.GeocoderFailureReason.NO_ADDRESS_AT_LOCATION, null));
                }
                else {
                    // Got an address
                    String postcode = geocodeResults.get(0).getPostalCode();

                    // If no post code, use locality instead
                    if (postcode == null || postcode.trim().equals("")) {
                        // A blank or whitespace-only postcode counts as missing, and the place
                        // name is searched instead.
                        postcode = geocodeResults.get(0).getLocality();
                    }

                    // With neither a postcode nor a locality, nothing can be searched, so this is
                    // reported the same way as an empty geocoder result.
                    if ( postcode == null || postcode.trim().equals("") ) {
                        bus.postOnMainThread(new GeocoderFailedEvent(GeocoderFailedEvent.GeocoderFailureReason.NO_ADDRESS_AT_LOCATION, null));
                    }
                    else {
                        // Resolves to the outer string overload, so the search continues exactly
                        // as a typed postcode would.
                        findStockists(postcode, productRange);
                    }
                }
            }

            @Override
            public void handleGeocodeFailure(IOException e) {
                // A geocoder I/O failure is reported as NO_RESPONSE and carries the exception for
                // the subscriber.
                bus.postOnMainThread(new GeocoderFailedEvent(GeocoderFailedEvent.GeocoderFailureReason.NO_RESPONSE, e));
            }
        });
    }

    /**
     * The query goes into the search path with the postcode escaped by Uri.encode, so "SW1A 1AA"
     * is sent as pc=SW1A%201AA; a town name passed here is escaped the same way.
     */
    @Override
    public void findStockists(final String postcode, final String productRange) {

        // Build URL with query string
        Uri uri = Uri.withAppendedPath(Uri.parse(serviceUrl), String.format("%s%s",
                "services/stockist_search.jsp?pc=",
                Uri.encode(postcode)));

        // The request runs through the web client and reports back only through the callbacks
        // below.
        webClient.get(uri.toString(), new DefaultJsonResponseHandler() {

            @Override
            public void handleResponse(String responseContent, HttpResponse response) throws Exception {
                // A 500 response is treated as no stockists found
                if (response.getStatusLine().getStatusCode() == 500) {
                    // The body of a 500 reply is never parsed; the event carries no exception.
                    bus.postOnMainThread(new HttpRequestFailedEvent(HttpRequestFailedEvent.HttpRequestFailureReason.NO_STOCKISTS_FOUND, null));
                }
                else {
                    // Any other status goes through the base handler's default processing.
                    super.handleResponse(responseContent, response);
                }
            }

            @Override
            public void handleJsonResponse(JsonReader jsonReader) throws IOException {
                try {
                    // Parse the response
                    DuluxResponse duluxResponse = gson.fromJson(jsonReader, DuluxResponse.class);

                    // The type field decides how the reply is read: a town list, a stockist list,
                    // an error, or anything else as a format failure.
                    if (duluxResponse.getType().equals(DuluxResponse.RESPONSE_TYPE_TOWNS)) {
                        List<Address> placeAddresses = duluxResponse.getTownAddresses();
                        // Exactly one town triggers a new search with its name as the query. Zero
                        // or several towns both produce a MultiplePlacesEvent, so an empty list
                        // reaches the subscriber.
                        if (placeAddresses.size() == 1) {
                            // If only one place came back, just use that one
                            findStockists(placeAddresses.get(0).getAddressLine(0), productRange);
                        } else {
                            // Otherwise trigger event to allow user to choose the place he wanted
                            bus.postOnMainThread(new StockistLocatorService.MultiplePlacesEvent(placeAddresses));
                        }
                    } else if (duluxResponse.getType().equals(DuluxResponse.RESPONSE_TYPE_STOCKISTS)) {
                        // The stockists are sent in the order the service returned them, along
                        // with the requested product range.
                        bus.postOnMainThread(new StockistsFoundEvent(
                                duluxResponse.getStockists(),
                                null, productRange));
                    } else if (duluxResponse.getType().equals(DuluxResponse.RESPONSE_TYPE_ERROR)) {
                        // The service's own error type means the query matched nothing, so it is
                        // reported as NO_LOCATIONS_FOUND rather than as a format problem.
                        bus.postOnMainThread(
                                new HttpRequestFailedEvent(HttpRequestFailedEvent.HttpRequestFailureReason.NO_LOCATIONS_FOUND, null));
                    } else {
                        bus.postOnMainThread(
                                new HttpRequestFailedEvent(HttpRequestFailedEvent.HttpRequestFailureReason.BAD_RESPONSE_FORMAT, null));
                    }
                } catch (JsonSyntaxException ex) {
                    // Malformed JSON gets the same reason as an unknown type, but the parse
                    // exception is attached.
                    bus.postOnMainThread(
                            new HttpRequestFailedEvent(HttpRequestFailedEvent.HttpRequestFailureReason.BAD_RESPONSE_FORMAT, ex));
                }
            }

            @Override
            public void handleException(Exception e) {
                // Failures before any response is handled are reported as NO_RESPONSE with the
                // exception attached.
                bus.postOnMainThread(
                        new HttpRequestFailedEvent(HttpRequestFailedEvent.HttpRequestFailureReason.NO_RESPONSE, e));
            }
        });
    }

    /**
     * topLeftLatitude is ignored; the search uses only the point's geocoded postcode or locality.
     */
    @Override
    public void findStockists(double latitude, double longitude, String productRange, float topLeftLatitude) {
        // Need to do nothing extra for this service
        findStockists(latitude, longitude, productRange);
    }

    /**
     * Gson fills these fields by name from the JSON keys type, towns and stockists.
     */
    public class DuluxResponse {
        private String type;
        private List<DuluxTown> towns;
        private List<DuluxStockist> stockists;

        public static final String RESPONSE_TYPE_TOWNS = "town list";
        public static final String RESPONSE_TYPE_STOCKISTS = "stockist list";
        public static final String RESPONSE_TYPE_ERROR = "error";

        public String getType() {
            return this.type;
        }

        public List<Address> getTownAddresses() {
            List<Address> addresses = Lists.newArrayList();
            for (DuluxTown duluxTown : this.towns) {
                addresses.add(duluxTown.getAddress());
            }
            return addresses;
        }

        public List<Stockist> getStockists() {
            List<Stockist> stockists = Lists.newArrayList();
            for (DuluxStockist duluxStockist : this.stockists) {
                stockists.add(duluxStockist.getStockist());
            }
            return stockists;
        }

        public class DuluxTown {
            private String name = "";

            public Address getAddress() {
                Address address = new Address(Locale.UK);
                address.setAddressLine(0, this.name);

                return address;
            }
        }

        public class DuluxStockist {
            private String name = "";
            private String phone = "";
            private StockistAddress address = new StockistAddress();

            // Address class defined below
            public Stockist getStockist() {
                // The phone number is stored on the Address itself.
                Address addr = this.address.getAddress();
                addr.setPhone(this.phone);

                // The stockist is built from the name and the filled-in address, with empty
                // strings for the two remaining constructor arguments.
                return new Stockist(this.name, addr, "", "");
            }

            public class StockistAddress {
                private String address1;
                private String address2;
                private String town;
                private String county;
                private String postcode;

                public Address getAddress() {
                    Address address = new Address(Locale.UK);
                    address.setAddressLine(0, this.address1);
                    address.setAddressLine(1, this.address2);
                    address.setAddressLine(2, this.town);
                    address.setAddressLine(3, this.county);
                    address.setPostalCode(this.postcode);

                    return address;
                }
            }
        }
    }
}
