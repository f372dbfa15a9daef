/*
 * Shows a small Google map with gestures turned off for one stockist and tells a listener when the
 * map can be positioned. onAttach picks the listener: the parent fragment when nested, otherwise
 * the activity. onCreate requests injection and reads the stockist from the arguments.
 * onViewCreated either reports the map at once or first geocodes the postal code. Geocoded
 * coordinates are written into the stockist's Address on the main thread before displayMap runs,
 * so that Address has its latitude and longitude set when the listener is called.
 */
package com.norsazo.cooper.stockist;

import android.app.Activity;
import android.location.Address;
import android.os.Bundle;
import android.view.View;

import com.norsazo.cooper.CooperApplication;
import com.norsazo.cooper.base.Threading;
import com.norsazo.cooper.infrastructure.GeocodeService;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.Executor;

import javax.inject.Inject;

public class StockistDetailMapFragment extends SupportMapFragment
{
    @Inject GeocodeService geocoder;
    @Inject @Threading.MainThread Executor mainThreadExecutor;

    /**
     * Implemented by the parent fragment or activity; the code below invokes both methods on the
     * main thread.
     */
    public interface OnMapReadyListener
    {
        void displayMap(GoogleMap map);
        void handleGeocodeFailure(IOException e);
    }

    private OnMapReadyListener listener;
    private Stockist stockist;

    /**
     * The key written here is the one onCreate reads back.
     */
    public static Bundle createArgsBundle(Stockist stockist)
    {
        Bundle args = new Bundle();
        args.putParcelable("com.norsazo.cooper.STOCKIST", stockist);
        return args;
    }

    @Override public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        // A nested fragment reports only to its parent fragment. If the host does not implement
        // the interface, checkArgument throws IllegalArgumentException during attach.
        if (getParentFragment() == null)
        {
            // See if the activity implements the listener interface
            Preconditions.checkArgument(activity instanceof OnMapReadyListener, "Hosting Activity must be an instance of OnMapReadyListener");

            listener = (OnMapReadyListener)activity;
        }
        else
        {
            // See if the parent fragment implements the listener interface
            Preconditions.checkArgument(getParentFragment() instanceof OnMapReadyListener, "Parent Fragment must be an instance of OnMapReadyListener");

            listener = (OnMapReadyListener)getParentFragment();
        }
    }

    @Override public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Injection happens here because the framework constructs this fragment, not the Dagger
        // adapter. It must come before onViewCreated, which uses geocoder and mainThreadExecutor.
        CooperApplication.get(getActivity()).inject(this);

        Bundle args = getArguments();
        if (args != null)
        {
            stockist = args.getParcelable("com.norsazo.cooper.STOCKIST");
        }
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        final GoogleMap map = getMap();

        // With gestures and zoom controls off, the map works as a static preview.
        map.getUiSettings().setAllGesturesEnabled(false);
        map.getUiSettings().setZoomControlsEnabled(false);

        // Check we've got a lat/lng
        final Address address = stockist.getAddress();
        // Both coordinates are needed; an Address with only one of them set is geocoded again.
        if (address.hasLatitude() && address.hasLongitude())
        {
            // Got them already
            listener.displayMap(map);
        }
        else
        {
            // Asks for at most one result for the postal code. Both handler paths go through
            // mainThreadExecutor before touching the address or the listener, so neither depends
            // on which thread the geocoder calls back on.
            geocoder.getFromLocationName(address.getPostalCode(), 1, new GeocodeService.ResultHandler()
            {
                @Override public void handleGeocodeResult(final List<Address> addresses)
                {
                    // An empty result list is reported through handleGeocodeFailure, so the
                    // spinner is hidden.
                    if (addresses.size() > 0)
                    {
                        final Address geocodeResult = addresses.get(0);

                        mainThreadExecutor.execute(new Runnable()
                        {
                            @Override public void run()
                            {
                                // The coordinates are copied just before displayMap so that the
                                // listener can read them from the address.
                                address.setLatitude(geocodeResult.getLatitude());
                                address.setLongitude(geocodeResult.getLongitude());

                                listener.displayMap(map);
                            }
                        });
                    }
                    else
                    {
                        handleGeocodeFailure(new IOException("No geocode result for postal code"));
                    }
                }

                @Override public void handleGeocodeFailure(final IOException e)
                {
                    // Handed to the main thread too, as the listener hides its progress bar.
                    mainThreadExecutor.execute(new Runnable()
                    {
                        @Override public void run()
                        {
                            listener.handleGeocodeFailure(e);
                        }
                    });
                }
            });
        }
    }
}
