/*
 * Keeps every product as a name-sorted list of rows and shows only the subset whose codes pass the
 * current filter, all under one sticky header. The full list is loaded from the repository at
 * construction, but the shown list stays empty until filterProducts is first called. The header
 * text reflects whether fewer rows are shown than exist in total.
 */
package com.norsazo.cooper.product;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norsazo.colour.Colour;
import com.norsazo.cooper.R;
import com.norsazo.product.Product;
import com.norsazo.product.ProductRepository;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Set;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class FilterProductsProductsAdapter extends ArrayAdapter<FilterProductsCompositeAdapter.FilterProductsRow> implements StickyListHeadersAdapter {
    /**
     * Attributes loaded for each product when its row is built.
     */
    private static final Set<Product.Attribute> REQUIRED_ATTRIBUTES = Sets.newHashSet(Product.Attribute.PRODUCT_NAME,
            Product.Attribute.SMALL_PACKSHOT_URL, Product.Attribute.MEDIUM_PACKSHOT_URL, Product.Attribute.LARGE_PACKSHOT_URL);

    private final List<ProductListItem> allProducts = Lists.newArrayList();

    public FilterProductsProductsAdapter(Context context, ProductRepository repo) {
        super(context, 0, Lists.<FilterProductsCompositeAdapter.FilterProductsRow>newArrayList());
        allProducts.addAll(getAllProductRows(repo));
    }

    private List<ProductListItem> getAllProductRows(ProductRepository repo) {
        // Codes may repeat across catalogues, and gathering the products into a set keeps equal
        // products only once.
        ListMultimap<String, String> productsByCatalogue = repo.getCategorisedProductCodesForColour(Colour.NONE);
        Set<Product> allProducts = Sets.newHashSet();
        for (String productCode : productsByCatalogue.values()) {
            allProducts.add(repo.getProductByCode(productCode, REQUIRED_ATTRIBUTES));
        }

        List<ProductListItem> allProductRows = Lists.newArrayList();
        // Sorted after deduplication, so row order does not depend on set iteration order.
        List<Product> sortedProducts = Product.ORDERING_BY_NAME.sortedCopy(allProducts);
        for (Product product : sortedProducts) {
            allProductRows.add(new ProductListItem(getContext(), product));
        }
        return allProductRows;
    }

	/**
	 * A null set keeps every product; otherwise only rows whose product code is in the set stay,
	 * still in name order. Example: rows A, B, C with IDs {B, X} leave only B, and X matches
	 * nothing.
	 */
	void filterProducts(final Set<String> filteredProductIds) {
        List<ProductListItem> filteredRows = FluentIterable.from(allProducts)
                .filter(new Predicate<ProductListItem>() {
                    @Override
                    public boolean apply(ProductListItem row) {
                        String productCode = row.getProduct().getProductCode();
                        return (filteredProductIds == null || filteredProductIds.contains(productCode));
                    }
                })
                .toList();

        // Notification is paused so that each add does not refresh the list; ArrayAdapter's
        // notifyDataSetChanged below also turns automatic notification back on.
        setNotifyOnChange(false);
        clear();
        for (ProductListItem row : filteredRows) {
            add(row);
        }
        notifyDataSetChanged();
	}

    @Override
    //TODO See if we'd be able to get rid of this cast by making this class's type parameter FilterRow
    public ProductListItem getItem(int position) {
        // The cast holds because filterProducts adds only ProductListItem rows.
        return (ProductListItem) super.getItem(position);
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_section_header, parent, false);
        }
        TextView textView = (TextView) convertView.findViewById(android.R.id.title);
        // Example: with 40 products and 12 shown, the filtered subtitle appears; a filter that
        // keeps all 40 still shows the all-products subtitle.
        if (getCount() < allProducts.size()) {
            textView.setText(R.string.subtitle_filter_products_filtered_products);
        } else {
            textView.setText(R.string.subtitle_filter_products_all_products);
        }
        return convertView;
    }

    @Override
    public long getHeaderId(int i) {
        // The same ID for every position puts all rows under a single header.
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItem(position).getView(convertView, parent);
    }
}
