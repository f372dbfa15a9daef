/*
 * Shows products in a grid with sticky headers, optionally limited to one category passed in the
 * arguments. newInstance packs the category and a show-filters flag into the arguments, onCreate
 * reads them back, and onViewCreated builds the ProductGridAdapter from the injected product
 * repository and that category. The filter dialog opens on first display or from the action bar.
 * It calls back into this fragment, which tells the adapter to show all products or only the
 * chosen product codes. Tapping a product or scanning a barcode through CaptureActivity both move
 * to ProductDetailsFragment through the inherited listener.
 */
package com.norsazo.cooper.product;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import com.norsazo.base.ProductFiltersRepository;
import com.norsazo.colour.ColourDataRepository;
import com.norsazo.cooper.R;
import com.norsazo.cooper.barcode.CaptureActivity;
import com.norsazo.cooper.base.Analytics;
import com.norsazo.cooper.base.BaseFragment;
import com.norsazo.cooper.base.ProductFilters;
import com.norsazo.product.Product;
import com.norsazo.product.ProductRepository;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.util.List;

import javax.inject.Inject;

public class ProductGridFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        ProductFilterDialogFragment.ProductFilterDialogListener {
    /**
     * Request code shared by startActivityForResult in the scan button and the check in
     * onActivityResult; a result with any other code is ignored.
     */
    private static final int SCAN_REQUEST_CODE = 1234;
    private static final String TAG = ProductGridFragment.class.getSimpleName();

    private StickyGridHeadersGridView gridView;
    
    @Inject
    ColourDataRepository colourRepo;
    
    @Inject
    ProductRepository productRepo;
    
    @Inject @ProductFilters.ProductWizard
    ProductFiltersRepository productFilterRepo;

    private ProductGridAdapter adapter;

    private ProductFilterDialogFragment productFilterDialog;

    private boolean showFilters;

    /**
     * Null when no category argument was given, and only then can the filter menu item appear.
     */
    private String category;
    
    @Override
    public String getTitle() {
        return getString(R.string.title_activity_product_list);
    }
    
    public static ProductGridFragment newInstance(final String category, final boolean showFilterWizard) {
        ProductGridFragment fragment = new ProductGridFragment();
        Bundle args = new Bundle();
        args.putString("com.norsazo.cooper.CATEGORY", category);
        args.putBoolean("com.norsazo.cooper.SHOW_PRODUCT_FILTERS", showFilterWizard);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        
        // Get arguments from fragment
        Bundle arguments = getArguments();
        // Without arguments, category stays null and the filter dialog is not opened
        // automatically.
        if (arguments != null) {
            String category = arguments.getString("com.norsazo.cooper.CATEGORY");
            if (category != null) this.category = category;
            showFilters = arguments.getBoolean("com.norsazo.cooper.SHOW_PRODUCT_FILTERS", false);
        }
    }
    
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflates with an inflater taken from the host activity instead of the one passed in, so
        // the layout is built with the activity's context.
        LayoutInflater themedInflater = LayoutInflater.from(getActivity());
        return themedInflater.inflate(R.layout.fragment_product_grid, container, false);
    }
    
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        gridView = (StickyGridHeadersGridView)view.findViewById(R.id.gridView);
        
        // Show filter dialog if enabled from arguments and there is no state
        if (showFilters && savedInstanceState == null) {
            // Cleared before showing, so a later onViewCreated with no saved state, such as when
            // the view is rebuilt from the back stack, does not open the dialog again.
            showFilters = false;
            showFilterDialog();
        }
        
        // The scan button is made visible only when resources turn barcode scanning on and the
        // products menu off; otherwise it keeps its layout visibility.
        if (getResources().getBoolean(R.bool.showBarcodeScanning) && !getResources().getBoolean(R.bool.displayProductsMenu)) {
            Button scanButton = (Button) view.findViewById(R.id.buttonScanBarcode);
            scanButton.setVisibility(View.VISIBLE);
            scanButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    Intent intent = new Intent(getActivity(), CaptureActivity.class);
                    intent.putExtra("SCAN_MODE", "PRODUCT_MODE");
                    startActivityForResult(intent, SCAN_REQUEST_CODE);
                }
            });
        }
        
        // A new adapter is built each time the view is created, from the repository and the
        // category only.
        adapter = new ProductGridAdapter(getActivity(), productRepo, category);
        gridView.setOnItemClickListener(this);
        gridView.setAdapter(adapter);

    }
    
    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.product_grid_action_bar, menu);
    }
    
    /**
     * Need to check settings to see if menu item should be available
     */
    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The filter item is hidden when the repository has no product filters or when the grid is
        // limited to a category.
        if (productFilterRepo.getProductFilters() == null || category != null){
            menu.findItem(R.id.menu_filter).setVisible(false);
        }
    }
    
    public void showFilterDialog() {
        // The dialog is built once and reused. Its listener and filters are set only on the first
        // call, and later calls show it again with the filters it got then.
        if (productFilterDialog == null) {
            productFilterDialog = new ProductFilterDialogFragment();
            productFilterDialog.setProductFilterDialogListener(this);
            productFilterDialog.setProductFilters(productFilterRepo.getProductFilters());
        }
        productFilterDialog.show(getActivity().getSupportFragmentManager(), "ProductFilterDialogFragment");
    }
    
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
        case R.id.menu_filter:
            getAnalytics().trackEvent(Analytics.EventCategory.BUTTON, "FilterProductsPressed", "ActionBarItem");
            showFilterDialog();
            break;
        }
        // Returns true for every item id, including ids the switch does not handle.
        return true;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // Grid positions map straight to adapter items here, and the product code is what
        // ProductDetailsFragment receives.
        Product product = adapter.getItem(position);
        
        getAnalytics().trackEvent(Analytics.EventCategory.VIEW_ITEM, "Product", Analytics.getLabelForProduct(product, null));

        ProductDetailsFragment fragment = ProductDetailsFragment.newInstance(product.getProductCode());
        listener.transitionToFragment(fragment);
    }

    @Override
    public void onShowAllProductsClick(final DialogFragment dialog) {
        adapter.displayAllProducts();
        dialog.dismiss();
    }

    @Override
    public void onFilterComplete(final DialogFragment dialog, final List<String> productCodes) {
        // Shows only the products whose codes the dialog returned, then closes the dialog;
        // onShowAllProductsClick does the same with the full list.
        adapter.displayFilteredProducts(productCodes);
        dialog.dismiss();
    }


    @Override
    public void onCancelClick(final DialogFragment dialog) {

    }
    
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only a successful result for SCAN_REQUEST_CODE is handled. data is read without a null
        // check, so an OK result must carry an Intent with the product code extra.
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
