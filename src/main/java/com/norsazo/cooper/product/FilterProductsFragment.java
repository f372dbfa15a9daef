/*
 * Shows the product catalogue with filter questions, choosing between two layouts depending on
 * which list view the inflated layout contains. With a composite list, one adapter holds both
 * products and filter rows. Otherwise a products list and a separate filters list are set up, and
 * filter changes from the filters adapter are passed on to the products adapter. The fragment acts
 * as the filters listener, logging analytics for answered questions, and tapping a product logs an
 * event and opens its details.
 */
package com.norsazo.cooper.product;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norsazo.base.ProductFiltersRepository;
import com.norsazo.colour.Colour;
import com.norsazo.cooper.R;
import com.norsazo.cooper.base.Analytics;
import com.norsazo.cooper.base.BaseFragment;
import com.norsazo.cooper.base.ProductFilters;
import com.norsazo.product.CategoryEntry;
import com.norsazo.product.Product;
import com.norsazo.product.ProductRepository;

import java.util.Set;

import javax.inject.Inject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class FilterProductsFragment extends BaseFragment implements FilterProductsFiltersAdapter.ProductFiltersListener {

    @Inject
    ProductRepository productRepo;
    @ProductFilters.ProductWizard
    @Inject
    ProductFiltersRepository productFilterRepo;

    private FilterProductsCompositeAdapter compositeAdapter;
    private FilterProductsProductsAdapter productAdapter;
    private FilterProductsFiltersAdapter filtersAdapter;

    public static FilterProductsFragment newInstance() {
        return new FilterProductsFragment();
    }

    @Override
    public String getTitle() {
        return getString(R.string.title_fragment_filter_products);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_filter_products, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    	// The presence of composite_list_view selects the single-list layout; its absence selects
    	// the two-list one.
    	StickyListHeadersListView listView = (StickyListHeadersListView) view.findViewById(R.id.composite_list_view);
    	if (listView != null) {
    		// Single scrolling list view which has product and filter cells in it
    		if (compositeAdapter == null) {
    			compositeAdapter = new FilterProductsCompositeAdapter(getActivity(), this, productRepo, productFilterRepo);
    		}
    		listView.setAdapter(compositeAdapter);
            // The progress bar shows while the composite adapter has no rows.
            listView.setEmptyView(view.findViewById(R.id.progress_bar));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Tapped rows are treated as product rows and open that product's details.
                    ProductListItem productRow = (ProductListItem) compositeAdapter.getItem(position);
                    showProductDetails(productRow.getProduct());
                }
            });
    	} else {
    		// Separate scrolling lists for the products and filter questions
	        if (productAdapter == null) {
	            // Must be created before the filters adapter. That adapter's constructor reports a
	            // null filter through onFiltersChanged, which fills this adapter with every
	            // product; created later, the product list would start empty.
	            productAdapter = new FilterProductsProductsAdapter(getActivity(), productRepo);
	        }
	    	listView = (StickyListHeadersListView) view.findViewById(R.id.products_list_view);
	    	listView.setAdapter(productAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Product product = productAdapter.getItem(position).getProduct();
                    showProductDetails(product);
                }
            });

            // Listen for changes to filters to pass on to the product adapter so it can filter the product list
	        if (filtersAdapter == null) {
	        	filtersAdapter = new FilterProductsFiltersAdapter(getActivity(), this, productFilterRepo);
	        }
	    	ListView filtersList = (ListView) view.findViewById(R.id.filters_list_view);
	    	filtersList.setAdapter(filtersAdapter);
    	}
    }

    private void showProductDetails(Product product) {
        getAnalytics().trackEvent(Analytics.EventCategory.VIEW_ITEM, "ProductFromLanding", Analytics.getLabelForProduct(product, Colour.NONE));
        // listener is inherited from BaseFragment.
        listener.transitionToFragment(ProductDetailsFragment.newInstance(product.getProductCode()));
    }

    // FilterProductsFiltersAdapter.ProductFiltersListener implementation

    @Override
    public void onAnswerFilterQuestion(CategoryEntry selectedAnswer) {
        // Logged once for each answer that leads on to a further question.
        getAnalytics().trackEvent(Analytics.EventCategory.PRODUCT_FILTER,
                                         "AnsweredQuestion",
                                         Analytics.getLabelForCategoryEntry(selectedAnswer));
    }

    @Override
    public void onAnsweredAllFilterQuestions() {
        getAnalytics().trackEvent(Analytics.EventCategory.PRODUCT_FILTER, "AnsweredAllQuestions", null);
    }

    @Override
    public void onFiltersChanged(Set<String> filteredProductIds) {
        // NB: there's no product adapter to filter when there's a single scrolling list
        if (productAdapter != null) {
            // Null IDs restore the full product list.
            productAdapter.filterProducts(filteredProductIds);
        }
    }

    @Override
    public String getAnalyticsName() {
        return "FilterProducts";
    }
}
