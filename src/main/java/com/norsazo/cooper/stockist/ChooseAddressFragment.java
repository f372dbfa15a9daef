/*
 * Lists candidate addresses, each shown as its address lines joined by commas, and acts on the one
 * tapped. newInstance carries the addresses and the product range in fragment arguments, and
 * onCreate reads them back. A tap disables the list by removing its adapter. It then either
 * reports the address to a host activity that implements the listener, or asks the stockist
 * locator to search at that address for the range. Bus events, received only between onResume and
 * onPause, move on to a results fragment or post an error and re-enable the list.
 */
package com.norsazo.cooper.stockist;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norsazo.cooper.ErrorEvent;
import com.norsazo.cooper.R;
import com.norsazo.cooper.base.BaseListFragment;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.common.collect.Lists;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Creates a choice list of possible addresses slotting into a container.
 */
public class ChooseAddressFragment extends BaseListFragment {

    private static final String ADDRESSES_ARRAY_EXTRA = "Addresses array";
    private static final String SELECTED_PRODUCT_RANGE = "Selected product range";

    public interface ChooseAddressFragmentListener {
        void onAddressSelected(Address address);
    }

    /**
     * A do-nothing listener used while no host listener is attached. onListItemClick also compares
     * against it to choose between reporting the address and searching.
     */
    private static final ChooseAddressFragmentListener DUMMY_LISTENER = new ChooseAddressFragmentListener() {
        public void onAddressSelected(Address address) { }
    };

    /**
     * Package-private so the inject adapter in this package can assign it, together with bus.
     */
    @Inject
    StockistLocatorService stockistLocator;

    @Inject
    Bus bus;

    private AddressListAdapter listAdapter;

    /**
     * Replaced in onAttach only when the activity implements the interface, and reset in onDetach.
     */
    private ChooseAddressFragmentListener addressFragmentListener = DUMMY_LISTENER;

    private List<Address> addresses;
    private String productRange;

    @Override
    public String getAnalyticsName() {
        return "StockistRefine";
    }

    @Override
    public String getTitle() {
        return getString(R.string.title_activity_choose_address);
    }

    public static ChooseAddressFragment newInstance(ArrayList<Address> addresses, String selectedProductRange) {
        ChooseAddressFragment addressFragment = new ChooseAddressFragment();

        Bundle extras = new Bundle();
        extras.putParcelableArrayList(ADDRESSES_ARRAY_EXTRA, addresses);
        extras.putString(SELECTED_PRODUCT_RANGE, selectedProductRange);

        addressFragment.setArguments(extras);

        return addressFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // An activity that does not implement the interface leaves the dummy in place, so taps
        // start a stockist search here instead.
        if (activity instanceof ChooseAddressFragmentListener) {
            this.addressFragmentListener = (ChooseAddressFragmentListener) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        this.addressFragmentListener = DUMMY_LISTENER;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getArguments();
        // Without arguments, addresses stays null and building the adapter in onViewCreated fails
        // when it iterates them. newInstance is what sets the arguments.
        if (extras != null) {
            addresses = extras.getParcelableArrayList(ADDRESSES_ARRAY_EXTRA);
            productRange = extras.getString(SELECTED_PRODUCT_RANGE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_choose_address, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A fresh adapter is built for each new view, using the activity as the inflation context.
        listAdapter = new AddressListAdapter(getActivity(), addresses);
        setListAdapter(listAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered only while resumed, so stockist events posted while this fragment is paused
        // are not delivered to it.
        bus.register(this);

        // Restores the adapter, which a tap may have cleared before the fragment was paused.
        setListAdapter(listAdapter); // re-enables the view
    }

    @Override
    public void onPause() {
        super.onPause();

        // Paired with the register in onResume, so each resume and pause registers and unregisters
        // exactly once.
        bus.unregister(this);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // The row is fetched from the ListView and type-checked, so any row that is not an
        // AddressItem is ignored.
        Object clickedListItem = l.getItemAtPosition(position);

        if (clickedListItem instanceof AddressListAdapter.AddressItem) {
            // Removing the adapter stops further taps while the selection or search is being
            // handled.
            setListAdapter(null); // disables the view
            Address address = ((AddressListAdapter.AddressItem)clickedListItem).getAddress();

            // An identity check against the sentinel: any real host listener receives the address,
            // and only the dummy case triggers a search.
            if (addressFragmentListener != DUMMY_LISTENER) {
                addressFragmentListener.onAddressSelected(address);
            } else {
                stockistLocator.findStockists(address, productRange);
            }
        }
    }

    @Subscribe
    public void notifyStockistsFound(StockistLocatorService.StockistsFoundEvent event) {

        // The stockists and search location go to StockistResultsFragment when Google Play
        // services reports SUCCESS, and to ChooseStockistFragment otherwise.
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity()) == ConnectionResult.SUCCESS) {
            StockistResultsFragment stockistResultsFragment =
                    StockistResultsFragment.newInstance(event.stockists, false, event.searchLocation);
            // listener is inherited from the base class and is a different object from
            // addressFragmentListener.
            listener.transitionToFragment(stockistResultsFragment);
        } else {
            ChooseStockistFragment chooseStockistFragment = ChooseStockistFragment.newInstance(event.stockists, event.searchLocation);
            listener.transitionToFragment(chooseStockistFragment);
        }
    }

    @Subscribe
    public void notifyHttpRequestFailed(StockistLocatorService.HttpRequestFailedEvent event) {
        // Each known reason posts an ErrorEvent with its own message. Any other reason posts
        // nothing, but the list is still re-enabled.
        switch(event.reason) {
        case NO_RESPONSE:
            bus.post(new ErrorEvent(getActivity(), getString(R.string.alert_message_no_http_request_response)));
            break;
        case NO_LOCATIONS_FOUND:
            bus.post(new ErrorEvent(getActivity(), getString(R.string.alert_message_no_places_found)));
            break;
        case BAD_RESPONSE_FORMAT:
            bus.post(new ErrorEvent(getActivity(), getString(R.string.alert_message_bad_response_format)));
            break;
        default:
            break;
        }

        // Re-enabled after every failure so another address can be tried. After a success the list
        // stays disabled because the fragment moves on.
        setListAdapter(listAdapter); // re-enables the view
    }

    /**
     * A static class, so it keeps its own context instead of referring to the fragment.
     */
    private static class AddressListAdapter extends BaseAdapter {

        private final Context ctx;
        private List<Address> addresses;
        private List<AddressItem> addressItems;

        public AddressListAdapter(Context ctx, List<Address> addresses) {
            this.ctx = ctx;
            this.addresses = addresses;

            createItems();
        }

        /**
         * One AddressItem per address, built once in the constructor. The item list is not updated
         * afterwards.
         */
        private void createItems() {
            List<AddressItem> addressItems = Lists.newArrayList();

            for (Address address : addresses) {
                addressItems.add(new AddressItem(address));
            }
            this.addressItems = addressItems;
        }

        @Override
        public int getCount() {
            return addressItems.size();
        }

        @Override
        public AddressItem getItem(int position) {
            return addressItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the position, which is why hasStableIds reports false.
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getItem(position).getView(convertView, parent);
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Every row counts as enabled, so each address is clickable.
            return true;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        public class AddressItem {
            private final Address address;

            public AddressItem(Address address) {
                this.address = address;
            }

            public final View getView(View convertView, ViewGroup parent) {
                View view = convertView == null ? onCreateView(parent) : convertView;
                onBindView(view);

                return view;
            }

            protected View onCreateView(ViewGroup parent) {
                return LayoutInflater.from(ctx).inflate(R.layout.list_address_item, parent, false);
            }

            public Address getAddress() {
                return address;
            }

            protected void onBindView(View view) {
                TextView nameView = (TextView) view.findViewById(R.id.address_name);

                StringBuilder displayAddress = new StringBuilder();
                // The bound is inclusive of getMaxAddressLineIndex. For example, lines "1 High St"
                // and "Town" (max index 1) give "1 High St, Town". An address with no lines has
                // max index -1, which gives empty text.
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                    if (i > 0) displayAddress.append(", ");
                    displayAddress.append(address.getAddressLine(i));
                }
                nameView.setText(displayAddress.toString());
            }
        }
    }

}
