/*
 * Lists products either for one paint colour or for a given list of product codes, with an
 * optional header row. One newInstance puts a colour id and header text into the arguments, the
 * other puts the codes. onCreate resolves the colour, keeps the codes and builds the header view.
 * onViewCreated attaches the header and picks the ProductListAdapter constructor by whether codes
 * were given. Clicking a product opens ProductDetailsFragment with the product code and the colour
 * id, and the injected bus is registered only between onResume and onPause.
 */
package com.norsazo.cooper.product;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.norsazo.colour.Colour;
import com.norsazo.colour.ColourDataRepository;
import com.norsazo.cooper.R;
import com.norsazo.cooper.base.Analytics;
import com.norsazo.cooper.base.BaseListFragment;
import com.norsazo.cooper.base.Extras;
import com.norsazo.product.Product;
import com.norsazo.product.ProductRepository;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.squareup.otto.Bus;

import java.util.List;

import javax.inject.Inject;

/**
 * Lists products for a colour selection or for a list of product codes.
 * Can be supplied with a header view.
 */
public class ProductListFragment extends BaseListFragment {

    private static final int SCAN_REQUEST_CODE = 1234;
    private static final String TAG = ProductListFragment.class.getSimpleName();

    @Inject
    Bus bus;

    @Inject
    ColourDataRepository colourRepo;

    @Inject
    ProductRepository productRepo;

    private List<String> productCodes;

    private Colour paintColour = Colour.NONE;

    private View headerView;

    @Override
    public String getTitle() {
        return getString(R.string.title_activity_product_list);
    }

    public static ProductListFragment newInstance(final Colour selectedColour, final String headerString) {
        ProductListFragment fragment = new ProductListFragment();
        Bundle args = new Bundle();
        // selectedColour must not be null. A null headerString is stored as such and leads to no
        // header row.
        args.putInt("com.norsazo.cooper.COLOUR_ID", selectedColour.getId());
        args.putString("com.norsazo.cooper.HEADER_STRING", headerString);
        fragment.setArguments(args);
        return fragment;
    }

    public static ProductListFragment newInstance(final List<String> productCodes) {
        ProductListFragment fragment = new ProductListFragment();
        Bundle args = new Bundle();
        // The codes are copied into a new ArrayList because the Bundle stores array lists of
        // strings.
        args.putStringArrayList("com.norsazo.cooper.PRODUCT_CODES", Lists.newArrayList(productCodes));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Get arguments from fragment
        Bundle arguments = getArguments();
        if (arguments != null) {
            // The colour lookup runs in both modes; with product-code arguments the id key is
            // missing and -1 is passed to the repository.
            int colourId = arguments.getInt("com.norsazo.cooper.COLOUR_ID", -1);
            paintColour = colourRepo.getColourWithId(colourId);
            productCodes = arguments.getStringArrayList("com.norsazo.cooper.PRODUCT_CODES");
            String headerString = arguments.getString("com.norsazo.cooper.HEADER_STRING");
            if (headerString != null) {
                headerView = Extras.getHeaderView(getActivity(), headerString);
            }
        }
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Add the header view provided in arguments to the product list
        getListView().setDivider(null);
        if (headerView != null) {
            // The header is added before setListAdapter, since older ListView versions reject
            // addHeaderView once an adapter is set. The false flag keeps the header row
            // unselectable.
            getListView().addHeaderView(headerView, null, false);
        }

        // A null code list selects the colour constructor, so colour mode applies whenever no
        // codes were passed.
        setListAdapter((productCodes == null) ? new ProductListAdapter(getActivity(), productRepo,
                paintColour) : new ProductListAdapter(getActivity(), productRepo, productCodes));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter is dropped with the view, and onViewCreated makes a new one if the view is
        // created again.
        setListAdapter(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on resume and unregistered on pause, so bus events reach this fragment only
        // while it is resumed.
        bus.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        bus.unregister(this);
    }

    @Override
    public void onListItemClick(final ListView listView, final View view, final int position, final long id) {
        super.onListItemClick(listView, view, position, id);

        // The list view's own lookup is used because the position counts the header row; with a
        // header present, position 1 is the adapter's item 0.
        Object item = getListView().getItemAtPosition(position);
        // Section headers in ProductListAdapter are disabled, so a non-product item reaching here
        // throws IllegalStateException.
        Preconditions.checkState(item instanceof Product, "Only products should be clickable in the list");

        Product product = (Product) item;

        getAnalytics().trackEvent(Analytics.EventCategory.VIEW_ITEM, "Product",
                Analytics.getLabelForProduct(product, null));

        ProductDetailsFragment fragment = ProductDetailsFragment.newInstance(product.getProductCode(),
                paintColour.getId());

        listener.transitionToFragment(fragment);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (requestCode == SCAN_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            String productId = data.getStringExtra("com.norsazo.cooper.PRODUCT_CODE");

            Log.d(TAG, "Product barcode identified!");
            Log.d(TAG, String.format("Product ID: %s", productId));

            ProductDetailsFragment productDetails = ProductDetailsFragment.newInstance(productId);
            listener.transitionToFragment(productDetails);
        }
    }

    @Override
    public String getAnalyticsName() {
        return "ProductList";
    }

}
