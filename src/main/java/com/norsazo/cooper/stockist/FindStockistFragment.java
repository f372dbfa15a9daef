/*
 * Screen for finding stockists, either near a typed address or near the device's current location.
 * A button press or the keyboard's search action calls setGettingStockists(true) to show the
 * loading layout, then starts a request through StockistLocatorService or LocationService. Results
 * come back as Otto bus events: a Location, multiple matching places, a geocoder failure, found
 * stockists, or an HTTP failure. Each handler acts only while gettingStockists is true, then moves
 * to another fragment or posts an ErrorEvent and resets the loading state. The bus is registered
 * in onResume and unregistered in onPause, so events arrive only while the screen is resumed. A
 * delayed handler callback ends a location wait after TIMEOUT.
 */
package com.norsazo.cooper.stockist;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Matrix;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.norsazo.cooper.ErrorEvent;
import com.norsazo.cooper.R;
import com.norsazo.cooper.base.Analytics;
import com.norsazo.cooper.base.BaseFragment;
import com.norsazo.cooper.infrastructure.LocationService;
import com.norsazo.cooper.infrastructure.NetworkReceiver;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import javax.inject.Inject;

public class FindStockistFragment extends BaseFragment
        implements View.OnClickListener, TextView.OnEditorActionListener {

    private static final String TAG = FindStockistFragment.class.getSimpleName();

    /**
     * Passed with DISTANCE_INTERVAL to LocationService.startUpdating when a device-location search
     * starts.
     */
    private static final int TIME_INTERVAL = 1000;
    private static final int DISTANCE_INTERVAL = 500;
    /**
     * Milliseconds, because it is compared with System.currentTimeMillis() minus
     * Location.getTime().
     */
    private static final int LOCATION_AGE_THRESHOLD = 5 * 60 * 1000; // 5 minutes
    /**
     * Compared with Location.getAccuracy(), which Android reports in metres.
     */
    private static final int LOCATION_ACCURACY_THRESHOLD = 2000;
    /**
     * Milliseconds passed to Handler.postDelayed. Only device-location searches schedule this
     * timeout.
     */
    private static final int TIMEOUT = 30000;

    /**
     * True from the start of a search until its outcome is handled. It gates every bus handler and
     * the timeout runnable, and it changes only through setGettingStockists.
     */
    private boolean gettingStockists = false;
    private Handler handler = new Handler();
    /**
     * Checks the flag again, so a timeout that fires after the search has already ended or been
     * reset does nothing.
     */
    private Runnable timeoutOccurred = new Runnable() {
        @Override
        public void run() {
            if (gettingStockists) {
                handleTimeout();
            }
        }
    };
    private ViewGroup controlLayout;
    private ViewGroup loadingLayout;
    private ViewGroup connectivityLayout;
    private EditText locationText;
    /**
     * Held so onDestroyView can detach the same listener instance from the view tree.
     */
    private ViewTreeObserver.OnGlobalLayoutListener backgroundLayoutListener;

    @Inject LocationService locService;
    @Inject Bus bus;
    @Inject StockistLocatorService stockistLocator;
    @Inject StockistPreferences stockistPreferences;
    @Inject ProductRangeSpinnerAdapter.Factory productRangeAdapterFactory;

    /**
     * True for a device-location search and false for a typed search. It is passed to
     * StockistResultsFragment with the results.
     */
    private Boolean showUserLocation = false;
    /**
     * Set after location permission is granted, so the next onResume skips resetting the loading
     * state once.
     */
    private Boolean onResumeOverride = false;

    @Override
    public String getTitle() {
        return getString(R.string.title_tab_stockists);
    }

    public static FindStockistFragment newInstance() {
        return new FindStockistFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_find_stockist, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final ImageView backgroundImageView = view.findViewById(R.id.backgroundImage);
        // Runs on every layout pass, because the image view's width, which the scale depends on,
        // is only known after layout.
        backgroundLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                alignImageTopFillWidth(backgroundImageView);
            }
        };
        view.getViewTreeObserver().addOnGlobalLayoutListener(backgroundLayoutListener);
        view.findViewById(R.id.button_near_location).setOnClickListener(this);
        view.findViewById(R.id.button_search).setOnClickListener(this);
        controlLayout = view.findViewById(R.id.layout_controls);
        loadingLayout = view.findViewById(R.id.layout_loading);
        connectivityLayout = view.findViewById(R.id.layout_connectivity);
        locationText = view.findViewById(R.id.edittext_location);
        locationText.setOnEditorActionListener(this);

        // Initialise product range spinner
        final Spinner productRangeSpinner = view.findViewById(R.id.spinner_product_range);
        // The factory returns null when no product ranges are configured. The range row is made
        // visible only when there are at least two ranges.
        final ProductRangeSpinnerAdapter productRangeAdapter = productRangeAdapterFactory.create(getActivity());
        if (productRangeSpinner != null) {
            if (productRangeAdapter != null && productRangeAdapter.getCount() > 1) {
                // Make spinner visible
                ((LinearLayout)view.findViewById(R.id.layout_product_range)).setVisibility(View.VISIBLE);
                // Populate spinner
                productRangeSpinner.setAdapter(productRangeAdapter);
                // Preselects the saved range. ArrayAdapter.getPosition searches the underlying
                // feed names, not the localized labels that getItem returns, so the saved feed
                // name matches directly.
                productRangeSpinner.setSelection(productRangeAdapter.getPosition(stockistPreferences.getSelectedProductRange()));
                productRangeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                        // Stores the raw feed name rather than the displayed label.
                        // StockistLocatorService receives the same value in every search.
                        stockistPreferences.setSelectedProductRange(productRangeAdapter.getRangeFeedName(position));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });
            }
        }
    }

    @Override
    public void onDestroyView() {
        // The view may already be gone. The listener is removed before super.onDestroyView tears
        // the view down.
        View view = getView();
        if (view != null && backgroundLayoutListener != null) {
            view.getViewTreeObserver().removeOnGlobalLayoutListener(backgroundLayoutListener);
        }
        backgroundLayoutListener = null;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onRequestPermissionsResult runs before this resume and has already started a location
        // search, so resetting here would hide its loading state.
        if (onResumeOverride) {
            // We're "resuming" because a permission request has just been granted, so we don't need to reset the loading
            // layout and controls.
            onResumeOverride = false;
        } else {
            setGettingStockists(false);
        }
        // Registering after the reset means any bus event delivered from here on sees a consistent
        // gettingStockists state.
        bus.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // A device-location wait is stopped and its timeout cancelled, but the flag stays set. The
        // next onResume clears it unless the permission override is pending.
        if (gettingStockists) {
            locService.stopUpdating();
            handler.removeCallbacks(timeoutOccurred);
        }
        bus.unregister(this);
    }

    private void hideKeyboard() {
        if (locationText != null) {
            // Requires the fragment to be attached, since getActivity() supplies the system
            // service.
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(locationText.getWindowToken(), 0);
        }
    }

    @Subscribe
    public void networkStatusUpdated(NetworkReceiver.NetworkStatusEvent event) {
        // Ignored during a search so the loading layout stays in place. When offline, the controls
        // are disabled and swapped for the connectivity message.
        if (!gettingStockists) {
            if (event.isConnected()) {
                enableControls(true);
                connectivityLayout.setVisibility(View.GONE);
                controlLayout.setVisibility(View.VISIBLE);
            } else {
                enableControls(false);
                connectivityLayout.setVisibility(View.VISIBLE);
                controlLayout.setVisibility(View.INVISIBLE);
            }
            loadingLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d("PERMISSION", "Got permission result with requestCode " + requestCode);
        // 10001 is the request code that onClick passes to requestPermissions.
        if (requestCode == 10001) {
            // If request is cancelled, the result arrays are empty, which means the permission has been denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The override is set after the search starts, so the onResume that follows keeps
                // the loading state.
                searchNearLocation();
                onResumeOverride = true;
            } else {
                // Permission denied. Disable location button and show an error.
                this.getView().findViewById(R.id.button_near_location).setEnabled(false);
                bus.post(new ErrorEvent(getActivity(), "Permission to location was denied."));
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_near_location) {
            // Requesting through the fragment routes the result to this fragment's
            // onRequestPermissionsResult.
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 10001);
            } else {
                searchNearLocation();
            }
        } else if (v.getId() == R.id.button_search) {
            showUserLocation = false;
            getAnalytics().trackEvent(Analytics.EventCategory.BUTTON, "SearchLocationPressed", null);
            hideKeyboard();
            performSearch();
        }
    }

    /**
     * Returned locations arrive on the bus in notifyLocationUpdated. The timeout is scheduled only
     * when updates actually start.
     */
    private void searchNearLocation() {
        showUserLocation = true;
        getAnalytics().trackEvent(Analytics.EventCategory.BUTTON, "GetCurrentLocationPressed", null);
        if (locService.serviceAvailable()) {
            locService.startUpdating(TIME_INTERVAL, DISTANCE_INTERVAL);
            setGettingStockists(true);
            handler.postDelayed(timeoutOccurred, TIMEOUT);
        } else {
            bus.post(new ErrorEvent(getActivity(), getString(R.string.alert_message_location_provider_disabled)));
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            hideKeyboard();
            performSearch();
        }
        // Returning false reports the editor action as not consumed.
        return false;
    }

    /**
     * Text that is empty or only whitespace, such as "  " which trims to "", starts nothing and
     * leaves the controls unchanged.
     */
    public void performSearch() {
        if (locationText.getText().length() > 0) {
            String address = locationText.getText().toString().trim();
            if (address.length() > 0) {
                setGettingStockists(true);
                stockistLocator.findStockists(address, stockistPreferences.getSelectedProductRange());
            }
        }
    }

    @Subscribe
    public void notifyLocationUpdated(Location newLocation) {
        Log.d(TAG,
                "Location received:" + "\n" +
                "Time:      " + newLocation.getTime() + "\n" +
                "Accuracy:  " + newLocation.getAccuracy());
        // Example: a fix taken 6 minutes ago gives 360000 > 300000, so it is skipped and updates
        // continue until a fresh fix or the timeout.
        if (System.currentTimeMillis() - newLocation.getTime() > LOCATION_AGE_THRESHOLD) {
            // Ignore old locations that may have been cached by the operating system
            return;
        }
        // Example: an accuracy of 2500 m exceeds 2000, so the fix is skipped.
        if (newLocation.getAccuracy() > LOCATION_ACCURACY_THRESHOLD) {
            // Accuracy not good enough, wait for next location update
            return;
        }
        // Stopping updates and cancelling the timeout first keeps the timeout from firing during
        // the stockist lookup. The flag stays true so the result handlers accept the outcome.
        locService.stopUpdating();
        handler.removeCallbacks(timeoutOccurred);

        Log.d(TAG, "Start finding list of stockists at (" +
                newLocation.getLatitude() + ", " +
                newLocation.getLongitude() + ")");
        stockistLocator.findStockists(
                newLocation.getLatitude(),
                newLocation.getLongitude(),
                stockistPreferences.getSelectedProductRange());
    }

    private void enableControls(boolean enabled) {
        enableControls(enabled, controlLayout);
    }

    /**
     * Walks the tree recursively and enables or disables only leaf views. ViewGroups themselves
     * are left as they are.
     */
    private void enableControls(boolean enabled, ViewGroup group) {
        if (group != null) {
            for (int i = 0; i < group.getChildCount(); i++) {
                View view = group.getChildAt(i);
                if (view instanceof ViewGroup) {
                    enableControls(enabled, (ViewGroup)view);
                } else {
                    view.setEnabled(enabled);
                }
            }
        }
    }

    /**
     * Does nothing, flag included, before the view exists (loadingLayout null). Controls become
     * INVISIBLE rather than GONE, so they keep their space.
     */
    private void setGettingStockists(boolean gettingStockists) {
        if (loadingLayout != null) {
            enableControls(!gettingStockists);
            loadingLayout.setVisibility(gettingStockists ? View.VISIBLE : View.GONE);
            controlLayout.setVisibility(gettingStockists ? View.INVISIBLE : View.VISIBLE);
            this.gettingStockists = gettingStockists;
        }
    }

    /**
     * Reached only through timeoutOccurred while the flag is set.
     */
    private void handleTimeout() {
        Log.d(TAG, "Location took too long to find (more than " + TIMEOUT + " milliseconds have elapsed)");
        locService.stopUpdating();
        setGettingStockists(false);
        bus.post(new ErrorEvent(getActivity(), getString(R.string.alert_message_location_timeout)));
    }

    @Subscribe
    public void notifyMultiplePlacesFound(StockistLocatorService.MultiplePlacesEvent event) {
        // The address list is handed to ChooseAddressFragment with the selected range, so the user
        // can pick a place and carry on.
        if (gettingStockists) {
            ChooseAddressFragment fragment = ChooseAddressFragment.newInstance(
                    event.addresses,
                    stockistPreferences.getSelectedProductRange());

            // Transition to list fragment so user can choose the right address
            listener.transitionToFragment(fragment);

            // Reset loading indicator.
            setGettingStockists(false);
        }
    }

    @Subscribe
    public void notifyGeocoderFailedLookup(StockistLocatorService.GeocoderFailedEvent event) {
        // Show the error alert
        if (gettingStockists) {
            // A reason with no matching case posts no error, but the loading state is still reset
            // below.
            switch (event.reason) {
            case NO_RESPONSE:
                bus.post(new ErrorEvent(
                        this.getActivity(),
                        getString(R.string.alert_message_no_geocoder_response)));
                break;
            case NO_LOCATIONS_FOUND:
                bus.post(new ErrorEvent(
                        this.getActivity(),
                        getString(R.string.alert_message_no_places_found)));
                break;
            case NO_ADDRESS_AT_LOCATION:
                bus.post(new ErrorEvent(
                        this.getActivity(),
                        getString(R.string.alert_message_no_places_at_location)));
                break;
            }
            // Reset loading indicator.
            setGettingStockists(false);
        }
    }

    @Subscribe
    public void notifyStockistsFound(StockistLocatorService.StockistsFoundEvent event) {
        if (gettingStockists) {

            // When Google Play services report SUCCESS, StockistResultsFragment is shown and also
            // receives showUserLocation. Otherwise ChooseStockistFragment is shown without it.
            if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity())
                    == ConnectionResult.SUCCESS) {
                StockistResultsFragment fragment =
                    StockistResultsFragment.newInstance(event.stockists,showUserLocation, event.searchLocation);

                // Transition to the new results fragment,
                listener.transitionToFragment(fragment);
            } else {
                ChooseStockistFragment fragment =
                    ChooseStockistFragment.newInstance(event.stockists, event.searchLocation);

                // Transition to the new Choose Stockist fragment,
                listener.transitionToFragment(fragment);
            }
        }
    }

    @Subscribe
    public void notifyHttpRequestFailed(StockistLocatorService.HttpRequestFailedEvent event) {
        // Show the Error alert
        if (gettingStockists) {
            // As in the geocoder handler, an unmatched reason posts nothing, but the loading state
            // is still reset.
            switch (event.reason) {
            case NO_RESPONSE:
                bus.post(new ErrorEvent(
                        this.getActivity(),
                        getString(R.string.alert_message_no_http_request_response)));
                break;
            case NO_LOCATIONS_FOUND:
                bus.post(new ErrorEvent(
                        this.getActivity(),
                        getString(R.string.alert_message_no_places_found)));
                break;
            case NO_STOCKISTS_FOUND:
                bus.post(new ErrorEvent(this.getActivity(), getString(R.string.title_no_stockists)));
                break;
            case BAD_RESPONSE_FORMAT:
                bus.post(new ErrorEvent(
                        this.getActivity(),
                        getString(R.string.alert_message_bad_response_format)));
                break;
            }
            // Reset loading indicator.
            setGettingStockists(false);
        }
    }

    /**
     * Scales uniformly so the drawable fills the padded width, with no translation, so the top
     * edge stays anchored and extra height is cropped at the bottom. Example: width 1080, padding
     * 0, intrinsic width 540 gives scale 2.0. Requires a drawable with a positive intrinsic width.
     */
    private static void alignImageTopFillWidth(ImageView imageView) {
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        final int d = imageView.getDrawable().getIntrinsicWidth();
        final float scale =
                (float)(imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight()) / (float)d;

        Matrix m = new Matrix();
        m.setScale(scale, scale);
        imageView.setImageMatrix(m);
    }

    @Override
    public String getAnalyticsName() {
        return "StockistLanding";
    }
}
