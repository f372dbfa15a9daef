/*
 * Runs blocking Geocoder lookups, by place name or by coordinates, on the injected network
 * executor and reports each outcome to a ResultHandler. Both methods return at once; the handler
 * is called later on whichever thread the executor uses, not on the caller's thread.
 */
package com.norsazo.cooper.infrastructure;

import android.location.Address;
import android.location.Geocoder;

import com.norsazo.cooper.base.Threading;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.Executor;

import javax.inject.Inject;

public class GeocodeService {

    private final Geocoder geocoder;

    private final Executor requestExecutor;

    @Inject
    public GeocodeService(Geocoder geocoder, @Threading.Network Executor requestExecutor) {
        this.geocoder = geocoder;
        this.requestExecutor = requestExecutor;
    }


    /**
     * Receives the outcome of one request; neither method is called if the lookup throws anything
     * other than IOException.
     */
    public interface ResultHandler {

        /**
         * Invoked if the geocode request has been completed successfully.
         *
         * @param results the candidate address results.
         */
        void handleGeocodeResult(List<Address> results);

        /**
         * Failure case of a geocoding request.
         *
         * @param ex the failure.
         */
        void handleGeocodeFailure(IOException ex);

    }

    public void getFromLocationName(final String locationName, final int maxResults, final ResultHandler resultHandler) {
        requestExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Blocks the executor thread until the lookup returns; maxResults is passed
                    // straight through to the Geocoder.
                    List<Address> addresses = geocoder.getFromLocationName(locationName, maxResults);

                    resultHandler.handleGeocodeResult(addresses);
                } catch (IOException ex) {
                    // Only IOException is caught; any other exception leaves run and goes to the
                    // executor.
                    resultHandler.handleGeocodeFailure(ex);
                }
            }
        });
    }

    public void getFromLocation(final double lat, final double lon, final int maxResults, final ResultHandler resultHandler) {
        requestExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Same flow as getFromLocationName, but keyed by latitude and longitude
                    // instead of a name.
                    List<Address> addresses = geocoder.getFromLocation(lat, lon, maxResults);

                    resultHandler.handleGeocodeResult(addresses);
                } catch (IOException ex) {
                    resultHandler.handleGeocodeFailure(ex);
                }
            }
        });
    }
}
