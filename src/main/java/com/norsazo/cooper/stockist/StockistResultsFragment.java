package com.norsazo.cooper.stockist;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.norsazo.cooper.ErrorEvent;
import com.norsazo.cooper.R;
import com.norsazo.cooper.base.Analytics;
import com.norsazo.cooper.base.BaseFragment;
import com.norsazo.cooper.base.Extras;
import com.google.common.base.Preconditions;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import javax.inject.Inject;

/**
 * Hosts a map or list child fragment of stockist results, runs location searches through the
 * stockist locator and tracks one search at a time with searchState.
 */
public class StockistResultsFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener, StockistMapFragment.StockistMapFragmentListener, TextView.OnEditorActionListener {
    private final static String TAG = StockistResultsFragment.class.getSimpleName();

    private static final String STOCKISTS_ARRAY_EXTRA = "com.norsazo.cooper.STOCKIST_ARRAY";
    private static final String SHOW_USER_LOCATION_EXTRA = "com.norsazo.cooper.SHOW_USER_LOCATION";
    private static final String SEARCH_LOCATION_EXTRA = "com.norsazo.cooper.SEARCH_LOCATION";

    private static final int PICK_STOCKIST_REQUEST = 5678;
    private static final int PICK_ADDRESS_REQUEST = 6789;

    private final static String LIST_FRAGMENT_TAG = "list";
    private final static String MAP_FRAGMENT_TAG = "map";

    @Inject
    Bus bus;
    @Inject
    StockistLocatorService stockistLocator;
    @Inject
    ProductRangeSpinnerAdapter.Factory productRangeAdapterFactory;
    @Inject
    StockistPreferences stockistPreferences;

    private RadioGroup radioGroup;
    private EditText searchBox;
    private Fragment currentFragment;
    private SavedState hiddenFragmentState;
    private ArrayList<Stockist> stockists;
    private GeoLocation searchLocation;
    /**
     * Boxed so it can stay null until arguments are read; unboxing a null here in newInstance or
     * putBoolean would throw.
     */
    private Boolean showUserLocation;
    private SearchState searchState = SearchState.NOT_SEARCHING;

    private ImageButton listButton;

    /**
     * NOT_SEARCHING gates map-driven searches; USER_SEARCH tells the child to re-frame results
     * around the new location; MAP_SEARCH does not.
     */
    private enum SearchState {
        NOT_SEARCHING,
        USER_SEARCH,
        MAP_SEARCH
    }

    @Override
    public String getAnalyticsName() {
        return "StockistResults";
    }

    @Override
    public String getTitle() {
        // radioGroup is only set once the view exists, so the title differs before and after
        // onViewCreated.
        return radioGroup == null
                ? getString(R.string.title_tab_stockists)
                : getString(R.string.title_activity_stockist_results);
    }

    public static StockistResultsFragment newInstance(ArrayList<Stockist> stockists,
                                                      Boolean showUserLocation,
                                                      GeoLocation searchLocation) {
        StockistResultsFragment f = new StockistResultsFragment();

        // Pass data in a bundle with the fragment arguments
        Bundle args = new Bundle();
        args.putParcelableArrayList(STOCKISTS_ARRAY_EXTRA, stockists);
        // putBoolean unboxes showUserLocation, so passing null here throws a NullPointerException.
        args.putBoolean(SHOW_USER_LOCATION_EXTRA, showUserLocation);
        args.putParcelable(SEARCH_LOCATION_EXTRA, searchLocation);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Extract data from the arguments
        Bundle args = getArguments();
        if (args != null) {
            stockists = args.getParcelableArrayList(STOCKISTS_ARRAY_EXTRA);
            // Defaults to false when the argument is missing, so showUserLocation is never null
            // after this if arguments exist.
            showUserLocation = args.getBoolean(SHOW_USER_LOCATION_EXTRA, false);
            searchLocation = args.getParcelable(SEARCH_LOCATION_EXTRA);
        }

        // Restore data from saved instance state
        Fragment f = getChildFragmentManager().findFragmentById(R.id.frameLayout);
        // Only reuse the child if both a saved state and a restored child exist; otherwise a fresh
        // map fragment is added, avoiding a duplicate child on recreation.
        if ((savedInstanceState != null) && (f != null)) {
            // Restore fragment state
            stockists = savedInstanceState.getParcelableArrayList(STOCKISTS_ARRAY_EXTRA);
            currentFragment = f;
        } else {
            // Start with the map fragment
            currentFragment = StockistMapFragment.newInstance(showUserLocation, stockists, searchLocation);

            // Add the fragment we created. Note that we don't add an entry to the BackStack for this
            getChildFragmentManager().beginTransaction().add(R.id.frameLayout, currentFragment, MAP_FRAGMENT_TAG).commit();

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_stockist_results, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Attach to the radio button ids
        radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);

        // Attach to the search edit text to detect the user pressing the 'search' button on the keyboard
        searchBox = (EditText) view.findViewById(R.id.search_edit_text);

        // Hook up the stockist list button
        listButton = (ImageButton) view.findViewById(R.id.stockist_list_button);

        if (searchBox != null) {
            searchBox.setOnEditorActionListener(this);
        }
        if (listButton != null) {
            listButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showStockistList();
                }
            });
        }

        // Configure product range selection according to how many product ranges we have
        final Spinner productRangeSpinner = (Spinner) view.findViewById(R.id.spinner_product_range);
        final ProductRangeSpinnerAdapter productRangeAdapter = productRangeAdapterFactory.create(getActivity());
        // The spinner only appears when there is a real choice, that is more than one product
        // range.
        if (productRangeSpinner != null && productRangeAdapter != null && productRangeAdapter.getCount() > 1) {
            productRangeSpinner.setVisibility(View.VISIBLE);
            productRangeSpinner.setAdapter(productRangeAdapter);
            productRangeSpinner.setSelection(productRangeAdapter.getPosition(stockistPreferences.getSelectedProductRange()));
            productRangeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Refreshes only when the stored range actually changed and the map is
                    // showing; the list has nothing to search again.
                    if (stockistPreferences.setSelectedProductRange(productRangeAdapter.getRangeFeedName(position))
                            && currentFragment instanceof StockistMapFragment) {
                        ((StockistMapFragment)currentFragment).refreshStockists();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save the state of this fragment
        outState.putParcelableArrayList(STOCKISTS_ARRAY_EXTRA, stockists);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Register for Bus events
        bus.register(this);

        // Attach change listener to the radio buttons
        if (radioGroup != null) {
            // Attached in onResume rather than onViewCreated so restoring radio state does not
            // trigger a fragment swap.
            radioGroup.setOnCheckedChangeListener(this);
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        // Un-register for Bus events
        bus.unregister(this);

        // Remove change listener from the radio buttons
        if (radioGroup != null) {
            radioGroup.setOnCheckedChangeListener(null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PICK_STOCKIST_REQUEST) {
            // Result returned from ChooseStockistActivity
            if (resultCode == Activity.RESULT_OK) {
                Stockist stockist = Extras.stockistFromResult(data);
                StockistDetailFragment f = StockistDetailFragment.newInstance(stockist);
                listener.transitionToFragment(f);
            }
        } else if (requestCode == PICK_ADDRESS_REQUEST) {
            // Result returned from ChooseAddressActivity (following search with multiple results)
            if (resultCode == Activity.RESULT_OK) {
                Address address = Extras.addressFromResult(data);
                // Set before the lookup so the result is treated as a user search and the child
                // re-frames around the chosen address.
                searchState = SearchState.USER_SEARCH;
                stockistLocator.findStockists(address, stockistPreferences.getSelectedProductRange());
            }
        } else {
            // Result not from stockist location - pass up the chain
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * This is a handler for the StockistMapFragmentListener interface method
     * called by StockistMapFragment to notify us that the user has requested
     * to view detailed information on a stockist (whether tapping on a stockist 
     * marker, or on the information snippet that is displayed for a stockist
     * marker
     * 
     * @param stockist	The stockist whose detailed information is required	
     */
    @Override
    public void onShowStockistDetail(Stockist stockist) {
        // Record the event in Analytics        
        getAnalytics().trackEvent(Analytics.EventCategory.VIEW_ITEM, "Store", Analytics.getLabelForStockist(stockist));

        // Show the details of the selected stockist
        StockistDetailFragment f = StockistDetailFragment.newInstance(stockist);
        listener.transitionToFragment(f);
    }

    @Override
    public void onMapMovedToLocation(double latitude, double longitude, float radius) {
        // Ignores map movements while a search is outstanding, so moves caused by showing results
        // do not start another search.
        if (searchState == SearchState.NOT_SEARCHING) {
            searchState = SearchState.MAP_SEARCH;
            searchLocation = new GeoLocation(latitude, longitude);
            stockistLocator.findStockists(latitude, longitude, stockistPreferences.getSelectedProductRange(), radius);
        }
    }


    @Subscribe
    public void onStockistsFound(StockistLocatorService.StockistsFoundEvent event) {
        Log.d(TAG, "Stockists found");

        String productRange = stockistPreferences.getSelectedProductRange();

        // check that stockists are for the currently selected product range and ignore if not
        if (productRange != null && !productRange.equals(event.productRange)){
            Log.d(TAG, "Stockists are not for the currently selected product range; ignoring response");
            searchState = SearchState.NOT_SEARCHING;
            return;
        }

        // Update our copy of the list of stockists. A map search keeps the map's location when
        // the service gives none.
        stockists = event.stockists;
        if (event.searchLocation != null || searchState != SearchState.MAP_SEARCH) {
            searchLocation = event.searchLocation;
        }

        // Notify the currently visible fragment (if it needs a notification)
        if (currentFragment instanceof SelectStockistFragment) {
            ((SelectStockistFragment) currentFragment).updateStockists(stockists, searchLocation, (searchState == SearchState.USER_SEARCH));
        }
        // Reset last so updateStockists above still sees which kind of search produced these
        // results.
        searchState = SearchState.NOT_SEARCHING;
    }


    @Subscribe
    public void onMultiplePlacesFound(StockistLocatorService.MultiplePlacesEvent event) {
        Log.d(TAG, "Multiple places for search found");

        // Show an activity to select one of the found places
        Intent intent = ChooseAddressActivity.createIntent(getActivity(), event.addresses, stockistPreferences.getSelectedProductRange());
        // Reset before leaving because the user may cancel the address picker, which would
        // otherwise leave map searches blocked.
        searchState = SearchState.NOT_SEARCHING;
        startActivityForResult(intent, PICK_ADDRESS_REQUEST);
    }

    @Subscribe
    public void onGeocoderFailed(StockistLocatorService.GeocoderFailedEvent event) {
        Log.d(TAG, "Geocoder failed - resetting search state flag");
        searchState = SearchState.NOT_SEARCHING;
    }

    @Subscribe
    public void onHttpRequestFailed(StockistLocatorService.HttpRequestFailedEvent event) {
        Log.d(TAG, "HTTP Request Failed");
        searchState = SearchState.NOT_SEARCHING;

        // Reasons other than these two only reset the search state and show no message.
        switch (event.reason) {
            case BAD_RESPONSE_FORMAT:
                bus.post(new ErrorEvent(getActivity(), getString(R.string.alert_message_bad_response_format)));
                break;
            case NO_RESPONSE:
                bus.post(new ErrorEvent(getActivity(), getString(R.string.alert_message_no_http_request_response)));
                break;
        }
    }

    /**
     * Handler for changes to which radio button is selected
     * @param group Radio button group in which the selection changed
     * @param checkedId ID of the newly checked radio button
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Determine whether it is the list or the map radio button that has been checked
        if (checkedId == R.id.radioList) {
            showFragmentWithTag(LIST_FRAGMENT_TAG);
        } else if (checkedId == R.id.radioMap) {
            showFragmentWithTag(MAP_FRAGMENT_TAG);
        }
    }

    /**
     * Display the child fragment which is identified by one of the child fragment tag strings
     * @param tag Tag of fragment to be displayed
     */
    private void showFragmentWithTag(String tag) {
        // Ensure it's a tag we recognise
        Preconditions.checkArgument(LIST_FRAGMENT_TAG.equals(tag) || MAP_FRAGMENT_TAG.equals(tag),
                "Unsupported fragment tag '" + tag + "' specified.");

        // Create the new fragment
        Fragment newFragment = null;
        if (LIST_FRAGMENT_TAG.equals(tag)) {
            newFragment = ChooseStockistFragment.newInstance(stockists, searchLocation);
        } else if (MAP_FRAGMENT_TAG.equals(tag)) {
            newFragment = StockistMapFragment.newInstance(showUserLocation, stockists, searchLocation);
        }

        // Restore any saved state from the previously visible fragment
        if (hiddenFragmentState != null) {
            // The state saved from the previously hidden fragment is given to the new one, so each
            // tab switch restores the view the user last left.
            newFragment.setInitialSavedState(hiddenFragmentState);
        }

        // Now save the state of the fragment that will become hidden
        hiddenFragmentState = getChildFragmentManager().saveFragmentInstanceState(currentFragment);

        // Now actually switch the fragment that is displayed, without adding it to the back stack
        currentFragment = newFragment;
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.frameLayout, currentFragment, tag)
                .commit();

        // Make sure the fragment transaction has finished before populating the fragment
        getChildFragmentManager().executePendingTransactions();

        // Re-populate the fragment now that it is visible
        ((SelectStockistFragment) currentFragment).updateStockists(stockists, searchLocation, true);
    }

    /**
     * Show an activity to allow selection from a list of stockists
     */
    private void showStockistList() {
        // No list is opened until a search or arguments have supplied stockists.
        if (stockists != null) {
            Intent intent = ChooseStockistActivity.createIntent(getActivity(), stockists, searchLocation);
            startActivityForResult(intent, PICK_STOCKIST_REQUEST);
        }
    }

    /**
     * Respond to the user pressing the 'search' button on the keyboard
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            performSearch(searchBox.getText().toString());
        }

        // Returning false leaves default IME handling in place even after a search starts.
        return false;
    }

    /**
     * Initiate a search for stockists for the specified location string
     * @param searchLocationText location to search for
     */
    private void performSearch(String searchLocationText) {
        String searchLocation = searchLocationText.trim();
        // Blank or whitespace-only input starts no search and leaves searchState unchanged.
        if (searchLocation.length() > 0) {
            searchState = SearchState.USER_SEARCH;
            stockistLocator.findStockists(searchLocation, stockistPreferences.getSelectedProductRange());
        }
    }
}
