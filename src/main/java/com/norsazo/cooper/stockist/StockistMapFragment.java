/*
 * Shows stockists as markers on a Google map, positions the camera, and reports camera moves so
 * the host can load stockists for the new area. State comes from the fragment arguments or, after
 * recreation, from the saved bundle in onCreate; onViewCreated then wires the map listeners,
 * places the camera and draws markers. Stockists without coordinates are geocoded by postcode
 * through the injected GeocodeService, and their markers are added on the main-thread executor.
 * The markers bimap ties each Marker to its Stockist, while hasPositionedMap and
 * isMovingMapPositionAutomatically decide whether a camera change starts a new search.
 */
package com.norsazo.cooper.stockist;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;

import com.norsazo.cooper.CooperApplication;
import com.norsazo.cooper.R;
import com.norsazo.cooper.base.Threading;
import com.norsazo.cooper.infrastructure.GeocodeService;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.common.base.Splitter;
import com.google.common.collect.HashBiMap;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import javax.inject.Inject;

public class StockistMapFragment extends SupportMapFragment implements SelectStockistFragment,
        GoogleMap.OnInfoWindowClickListener, GoogleMap.OnCameraChangeListener, GoogleMap.OnMarkerClickListener,
        GoogleApiClient.ConnectionCallbacks, GoogleMap.OnMyLocationButtonClickListener,
        GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = StockistMapFragment.class.getSimpleName();

    private static final String SHOW_USER_LOCATION_EXTRA = "com.norsazo.cooper.SHOW_USER_LOCATION";
    private static final String STOCKISTS_ARRAY_EXTRA = "com.norsazo.cooper.STOCKISTS_ARRAY";
    private static final String SEARCH_LOCATION_EXTRA = "com.norsazo.cooper.SEARCH_LOCATION";
    private static final String LAST_CAMERA_POSITION_EXTRA = "com.norsazo.cooper.LAST_CAMERA_POSITION";

    public interface StockistMapFragmentListener {
        void onShowStockistDetail(Stockist stockist);
        void onMapMovedToLocation(double latitude, double longitude, float radius);
    }
    /**
     * Placeholder used when no host implements the listener and after detach, so callbacks can be
     * invoked without null checks.
     */
    private static final StockistMapFragmentListener DUMMY_LISTENER = new StockistMapFragmentListener() {
        @Override
        public void onShowStockistDetail(Stockist stockist) {
        }
        @Override
        public void onMapMovedToLocation(double latitude, double longitude, float radius) {
        }
    };
    private StockistMapFragmentListener mapFragmentListener = DUMMY_LISTENER;

    private Boolean showUserLocation;
    private ArrayList<Stockist> stockists;
    private GeoLocation searchLocation;
    private CameraPosition lastCameraPosition;

    /**
     * Set once the camera has been placed by a restore, the search location, the user location or
     * the first stockist; while true, addStockistToMap and the search-location step in
     * onViewCreated no longer move the camera.
     */
    private Boolean hasPositionedMap = false;

    /**
     * Bidirectional: forward lookup finds the stockist for a clicked marker, and containsValue on
     * the inverse detects a stockist that already has a marker.
     */
    private final HashBiMap<Marker, Stockist> markers = HashBiMap.create();

    private GoogleMap map;
    private GoogleApiClient googleApiClient;
    private Runnable findStockistsRunnable;

    /**
     * True while the next camera change comes from code or a marker click rather than a user drag;
     * onCameraChange resets it to false after each change. It starts true, so the first camera
     * change is not treated as a user move.
     */
    private Boolean isMovingMapPositionAutomatically = true;

    public static StockistMapFragment newInstance(boolean showUserLocation, ArrayList<Stockist> stockists, GeoLocation searchLocation) {
        StockistMapFragment stockistMapFragment = new StockistMapFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean(SHOW_USER_LOCATION_EXTRA, showUserLocation);
        arguments.putParcelableArrayList(STOCKISTS_ARRAY_EXTRA, stockists);
        arguments.putParcelable(SEARCH_LOCATION_EXTRA, searchLocation);
        stockistMapFragment.setArguments(arguments);
        return stockistMapFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A nested fragment reports to its parent fragment and a top-level one to its activity; if
        // that host does not implement the listener, the dummy stays in place.
        if(getParentFragment() == null) {
            if (activity instanceof StockistMapFragmentListener) {
                this.mapFragmentListener = (StockistMapFragmentListener) activity;
            }
        } else {
            if (getParentFragment() instanceof StockistMapFragmentListener) {
                this.mapFragmentListener = (StockistMapFragmentListener) getParentFragment();
            }
        }
        // Built here but connected in onStart only when showUserLocation is true; the client
        // supplies the last known location.
        googleApiClient = new GoogleApiClient.Builder(activity).addApi(LocationServices.API).addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mapFragmentListener = DUMMY_LISTENER;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle arguments;
        // On first creation, state comes from the arguments; after recreation, the saved bundle
        // holds the same keys, written by onSaveInstanceState.
        if(savedInstanceState == null) {
            Log.d(TAG, "Using fragment arguments for field variables.");
            arguments = getArguments();
        } else {
            Log.d(TAG, "Using saved instance state for field variables.");
            arguments = savedInstanceState;
        }

        if(arguments != null) {
            showUserLocation = arguments.getBoolean(SHOW_USER_LOCATION_EXTRA);
            stockists = arguments.getParcelableArrayList(STOCKISTS_ARRAY_EXTRA);
            searchLocation = arguments.getParcelable(SEARCH_LOCATION_EXTRA);
            lastCameraPosition = arguments.getParcelable(LAST_CAMERA_POSITION_EXTRA);
        }

        // These keys are read above and then removed, so the bundle handed to super.onCreate no
        // longer carries them.
        if(savedInstanceState != null) {
            savedInstanceState.remove(SHOW_USER_LOCATION_EXTRA);
            savedInstanceState.remove(STOCKISTS_ARRAY_EXTRA);
            savedInstanceState.remove(SEARCH_LOCATION_EXTRA);
            savedInstanceState.remove(LAST_CAMERA_POSITION_EXTRA);
        }

        super.onCreate(savedInstanceState);
        // Fills geocoder and mainThreadExecutor; addStockistsToMap needs both.
        CooperApplication.get(getActivity()).inject(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(SHOW_USER_LOCATION_EXTRA, showUserLocation);
        outState.putParcelableArrayList(STOCKISTS_ARRAY_EXTRA, stockists);
        outState.putParcelable(SEARCH_LOCATION_EXTRA, searchLocation);
        // Saving the camera lets onViewCreated restore the previous view instead of re-centring.
        outState.putParcelable(LAST_CAMERA_POSITION_EXTRA, lastCameraPosition);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        map = getMap();
        map.setMyLocationEnabled(showUserLocation);
        map.setOnInfoWindowClickListener(this);
        map.setOnCameraChangeListener(this);
        map.setOnMarkerClickListener(this);
        map.setOnMyLocationButtonClickListener(this);

        // Initial positioning order: a restored camera wins, then the search location (only when
        // the user's location is hidden), then the first stockist added in addStockistToMap;
        // onConnected centres on the user only when no camera was restored.
        if(lastCameraPosition != null) {
            Log.d(TAG, "Restoring previous camera position");
            map.moveCamera(CameraUpdateFactory.newCameraPosition(lastCameraPosition));
            hasPositionedMap = true;
        }

        // The green search-location marker is not stored in markers, so refreshStockists leaves it
        // on the map.
        if (!showUserLocation && searchLocation != null) {
            final LatLng searchLocationLatLng = new LatLng(searchLocation.getLatitude(), searchLocation.getLongitude());
            map.addMarker(new MarkerOptions().position(searchLocationLatLng).icon(
                    BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));
            if(!hasPositionedMap) {
                Log.d(TAG, "Positioning map on search location");
                // Same zoom level 10 as updateStockists, addStockistToMap and onConnected use.
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(searchLocationLatLng, 10));
                hasPositionedMap = true;
            }
        }
        if(stockists != null) {
            addStockistsToMap();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // onConnected then centres the map on the user when no camera was restored.
        if(showUserLocation) {
            googleApiClient.connect();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        googleApiClient.disconnect();
    }

    @Inject
    GeocodeService geocoder;

    @Threading.MainThread
    @Inject
    Executor mainThreadExecutor;

    public void refreshStockists() {
        // Removes every stockist marker from the map and the bimap, then asks the listener for
        // stockists around the current camera position.
        for (Marker marker : markers.keySet()) {
            marker.remove();
        }
        markers.clear();

        findStockistsAtPosition(map.getCameraPosition());
    }

    @Override
    public void updateStockists(ArrayList<Stockist> stockists, GeoLocation searchLocation, boolean movePosition) {
        Log.d(TAG, "Received new Stockists - processing");
        // Lists.newArrayList copies the list, so later changes to the caller's list do not affect
        // this field.
        this.stockists = Lists.newArrayList(stockists);
        this.isMovingMapPositionAutomatically = movePosition;
        // With movePosition false, the map counts as positioned, so no marker moves the camera and
        // the next user drag searches. With movePosition true, the camera is re-centred on the
        // search location if one is given, or else on the first stockist added, and that automatic
        // move does not start a search.
        this.hasPositionedMap = !movePosition;

        if (searchLocation != null && movePosition && map != null) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(searchLocation.getLatitude(), searchLocation.getLongitude()), 10));
            this.hasPositionedMap = true;
        }
        // Before onViewCreated the map is null, so neither the camera move above nor the markers
        // below are applied here.
        if (map != null) {
            addStockistsToMap();
        }
    }

    private void addStockistsToMap() {
        Log.d(TAG, "Adding stockists to map");
        // Stockists with both coordinates get a marker at once; the rest are geocoded by postcode,
        // asking for one result.
        for (final Stockist stockist : stockists) {
            Address stockistAddress = stockist.getAddress();
            if (stockistAddress.hasLatitude() && stockistAddress.hasLongitude()) {
                addStockistToMap(stockist);
            } else {
                String postcode = stockistAddress.getPostalCode();
                final Address address = stockistAddress;
                geocoder.getFromLocationName(postcode, 1, new GeocodeService.ResultHandler() {
                    @Override
                    public void handleGeocodeResult(List<Address> addresses) {
                        // An empty geocode result adds no marker.
                        if (addresses.size() > 0) {
                            final Address geocodeResult = addresses.get(0);
                            // Map calls must run on the main thread, so the result is applied
                            // through the executor. Writing the coordinates into the stockist's
                            // Address lets later passes add it directly.
                            mainThreadExecutor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    address.setLatitude(geocodeResult.getLatitude());
                                    address.setLongitude(geocodeResult.getLongitude());
                                    // The list may have been replaced by updateStockists while
                                    // geocoding ran; a stockist no longer in it gets no marker.
                                    if (stockists.contains(stockist)) {
                                        addStockistToMap(stockist);
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void handleGeocodeFailure(IOException e) {
                        Log.e(TAG, "Failed to geocode the stockist", e);
                    }
                });
            }
        }
    }

    private void addStockistToMap(Stockist stockist) {
        // Runs before the duplicate check, so a stockist that already has a marker can still
        // centre a map not yet positioned.
        if(!hasPositionedMap) {
            Log.d(TAG, "Positioning map on first stockist");
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(stockist.getAddress().getLatitude(), stockist.getAddress().getLongitude()), 10));
            hasPositionedMap = true;
        }

        // A stockist equal to one already marked is skipped, so repeated updates do not stack
        // markers.
        if (markers.containsValue(stockist)) {
            return;
        }

        final Marker marker = map.addMarker(new MarkerOptions()
                .position(new LatLng(stockist.getAddress().getLatitude(), stockist.getAddress().getLongitude()))
                .title(stockist.getName())
                .snippet(stockist.getSubtitle()));
        markers.put(marker, stockist);
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // The search-location marker has no entry here, so it resolves to null.
        Stockist stockist = markers.get(marker);
        mapFragmentListener.onShowStockistDetail(stockist);
    }

    @Override
    public boolean onMyLocationButtonClick() {
        // Without fine-location permission, the button requests it using code 10009, which
        // onRequestPermissionsResult checks. Returning false lets the map centre on the user as
        // usual.
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            this.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 10009);
            // Return true to prevent the basic behaviour of the button.
            return true;
        }

        return false;
    }

    @Override
    public void onCameraChange(final CameraPosition cameraPosition) {
        // Recorded on every change so onSaveInstanceState can store it.
        lastCameraPosition = cameraPosition;
        // Only user-driven moves after initial positioning search. Any pending search is cancelled
        // and a new one is posted one second later, so a burst of moves yields one search. For
        // example, drags at 0 s and 0.6 s give a single search at 1.6 s for the second position.
        if (hasPositionedMap && !isMovingMapPositionAutomatically) {
            Log.d(TAG, "Camera change - searching for new stockists");
            if (getView() != null) {
                getView().removeCallbacks(findStockistsRunnable);
            }

            findStockistsRunnable = new Runnable() {
                @Override
                public void run() {
                    findStockistsAtPosition(cameraPosition);
                }
            };
            getView().postDelayed(findStockistsRunnable, 1000);
        }

        // Reset after every change, so only the one change following an automatic move is ignored.
        isMovingMapPositionAutomatically = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        Log.d("PERMISSION", "Got permission result with requestCode " + requestCode);
        // Only a grant for the code used in onMyLocationButtonClick enables the location layer.
        // The last known location may be null, in which case the camera stays put.
        if (requestCode == 10009 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            map.setMyLocationEnabled(true);
            showUserLocation = true;
            Location myLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            if (myLocation != null) {
                LatLng pos = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
                map.animateCamera(CameraUpdateFactory.newLatLng(pos));
            }
        }
    }

    // The search radius is half the diagonal of the visible region, in kilometres.
    private void findStockistsAtPosition(CameraPosition cameraPosition) {
        // Location.distanceBetween writes metres into distance[0], and dividing by 2000 halves and
        // converts to kilometres. For example, a 30,000 m diagonal gives a radius of 15.
        float[] distance = new float[1];
        VisibleRegion visibleRegion = map.getProjection().getVisibleRegion();

        Location.distanceBetween(visibleRegion.farLeft.latitude, visibleRegion.farLeft.longitude, visibleRegion.nearRight.latitude, visibleRegion.nearRight.longitude, distance);
        float radius = distance[0]/2000;
        mapFragmentListener.onMapMovedToLocation(cameraPosition.target.latitude, cameraPosition.target.longitude, radius);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false keeps the default behaviour of centring on the marker and opening its
        // info window; the flag stops that camera move from starting a search.
        isMovingMapPositionAutomatically = true;
        return false;
    }

    @Override
    public void onConnected(Bundle bundle) {
        // The last known location may be null. In that case, the defaultMapLocation resource is
        // split on commas into four numbers: southwest latitude and longitude, then northeast
        // latitude and longitude, forming the bounds to show.
        if(showUserLocation && lastCameraPosition == null) {
            Log.d(TAG, "Positioning map on user's location");
            Location myLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);

            if(myLocation != null) {
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()), 10));
            } else {
                String defaultMapLocation = getResources().getString(R.string.defaultMapLocation);
                List<String> mapBounds = Lists.newArrayList(Splitter.on(",").split(defaultMapLocation));
                LatLngBounds llBounds = new LatLngBounds(new LatLng(Double.parseDouble(mapBounds.get(0)), Double.parseDouble(mapBounds.get(1))), new LatLng(Double.parseDouble(mapBounds.get(2)), Double.parseDouble(mapBounds.get(3))));
                map.moveCamera(CameraUpdateFactory.newLatLngBounds(llBounds, 0));
            }

            // Marks the map positioned so stockists added later do not re-centre it, then asks the
            // listener for stockists around the new view.
            hasPositionedMap = true;
            findStockistsAtPosition(map.getCameraPosition());
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    public void onConnectionSuspended(int i) {
    }
}
