/*
 * Shows the products landing screen, whose buttons filter, browse, scan a barcode or search, and
 * routes each press through the listener to a fragment transition or to an activity. onViewCreated
 * colours the visible buttons in order from one ButtonColourIterator, hides scanning when a
 * resource flag turns it off, and gives every button a fixed width on large screens. Scanning
 * first makes sure camera permission is held, asking for it if needed, and a successful scan
 * result opens the details of the scanned product.
 */
package com.norsazo.cooper.product;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.norsazo.cooper.R;
import com.norsazo.cooper.barcode.CaptureActivity;
import com.norsazo.cooper.base.Analytics;
import com.norsazo.cooper.base.BaseFragment;
import com.norsazo.cooper.infrastructure.ButtonColourIterator;
import com.norsazo.cooper.views.CooperActionButton;

public class ProductsFragment extends BaseFragment {

    private static final String TAG = ProductsFragment.class.getSimpleName();

    /**
     * This ties the capture activity's result back to onActivityResult; the camera permission
     * request uses its own code, 10008.
     */
    private static final int SCAN_REQUEST_CODE = 1234;

    public ProductsFragment() {
        super();
    }

    @Override
    public String getTitle() {
        return getString(R.string.title_tab_products);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_products_landing, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ViewGroup mButtonLayout = ((ViewGroup) view.findViewById(R.id.button_layout));
        // The count starts as every child of the layout and drops by one when scanning is hidden,
        // so it counts the visible buttons for the width rule below. The search button is only
        // hidden on small screens, where the count is not used.
        int numberOfButtons = mButtonLayout.getChildCount();

        // One iterator hands out colours in the order filter, browse, scan, search. When scanning
        // is hidden it takes no colour, so search gets the next one instead.
        ButtonColourIterator buttonColourIterator = new ButtonColourIterator(getResources());

        CooperActionButton filterProductsButton = (CooperActionButton) view.findViewById(R.id.filter_products_button);
        filterProductsButton.setBackgroundColor(buttonColourIterator.nextColourWithFallback(R.color.action_button_filter_products_bg));
        filterProductsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFilterProducts();
            }
        });

        CooperActionButton browseProductsButton = (CooperActionButton) view.findViewById(R.id.browse_products_button);
        browseProductsButton.setBackgroundColor(buttonColourIterator.nextColourWithFallback(R.color.action_button_browse_products_bg));
        browseProductsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBrowseProducts();
            }
        });

        CooperActionButton scanProductButton = (CooperActionButton) view.findViewById(R.id.scan_product_button);
        if (getResources().getBoolean(R.bool.showBarcodeScanning)) {
            scanProductButton.setBackgroundColor(buttonColourIterator.nextColourWithFallback(R.color.action_button_scan_bg));
            scanProductButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onScanBarcode();
                }
            });
        } else {
            scanProductButton.setVisibility(View.GONE);
            numberOfButtons--;
        }

        CooperActionButton searchButton = (CooperActionButton) view.findViewById(R.id.search_product_button);

        searchButton.setBackgroundColor(buttonColourIterator.nextColourWithFallback(R.color.action_button_search_bg));
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSearch();
            }
        });

        // Large screens drop the layout weights and give each button the same fixed width; small
        // screens hide the search button instead.
        boolean isLargeScreen = getResources().getBoolean(R.bool.large_screen);
        if (isLargeScreen) {
            int buttonWidth = getResources().getDimensionPixelSize(R.dimen.choose_colour_actions_button_width);
            // Narrow the buttons when more than three are shown on screens smaller than ten inches
            if (numberOfButtons > 3) {
                if (!getResources().getBoolean(R.bool.ten_inch_screen))
                    buttonWidth *= 0.8;
            }
            // The loop sets every child, including a hidden scan button, which takes no space
            // because gone views are skipped in layout.
            for (int i = 0; i < mButtonLayout.getChildCount(); i++) {
                View button = mButtonLayout.getChildAt(i);
                LinearLayout.LayoutParams buttonLayoutParams = (LinearLayout.LayoutParams) button.getLayoutParams();
                buttonLayoutParams.width = buttonWidth;
                buttonLayoutParams.weight = 0;
                button.setLayoutParams(buttonLayoutParams);
            }
        } else {
            searchButton.setVisibility(View.GONE);
        }
    }

    public void onFilterProducts() {
        getAnalytics().trackEvent(Analytics.EventCategory.BUTTON, "FilterProducts", "ProductsLanding");
        listener.transitionToFragment(FilterProductsFragment.newInstance());
    }

    public void onBrowseProducts() {
        getAnalytics().trackEvent(Analytics.EventCategory.BUTTON, "BrowseProducts", "ProductsLanding");
        // A boolean resource picks between the category list and the product grid, which is
        // created with null and false.
        if (getResources().getBoolean(R.bool.showListOfProductCategories)) {
            listener.transitionToFragment(new ProductCategoryListFragment());
        } else {
            listener.transitionToFragment(ProductGridFragment.newInstance(null, false));
        }
    }

    public void onScanBarcode() {
        // Without camera permission, only the request is made and the scan waits for the result
        // callback; analytics are tracked only when the capture actually starts.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA},
                    10008);
        } else {
            getAnalytics().trackEvent(Analytics.EventCategory.BUTTON, "ScanBarcode", "ProductsLanding");
            Intent intent = new Intent(getActivity(), CaptureActivity.class);
            // This asks the capture activity to scan in product mode; its result comes back under
            // SCAN_REQUEST_CODE.
            intent.putExtra("SCAN_MODE", "PRODUCT_MODE");
            startActivityForResult(intent, SCAN_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 10008: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onScanBarcode();
                }
                return;
            }
        }
    }

    public void onSearch() {
        getAnalytics().trackEvent(Analytics.EventCategory.BUTTON, "Search", "ProductsLanding");
        listener.onSearch();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent intent) {
        switch (requestCode) {
        case SCAN_REQUEST_CODE:
            // Any other result code leaves the screen as it is; a success opens the details for
            // the product code in the returned intent.
            if (resultCode == Activity.RESULT_OK) {
                String productCode = intent.getStringExtra("com.norsazo.cooper.PRODUCT_CODE");
                Log.d(TAG, "Product barcode identified!");
                Log.d(TAG, String.format("Product ID: %s", productCode));
                listener.transitionToFragment(ProductDetailsFragment.newInstance(productCode));
            }
            break;
        }
    }

    @Override
    public String getAnalyticsName() {
        return "ProductsLanding";
    }
}
