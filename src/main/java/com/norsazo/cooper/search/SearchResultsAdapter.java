/*
 * Shows search hits for colours and products in a list with sticky section headers, filtering a
 * pool of items against the typed query. Filtering goes through an Android Filter. Its
 * performFiltering matches each query against getFilterableItems, which waits on the data source's
 * colour and product futures the first time and caches the combined pool. publishResults then
 * swaps in the new result list and notifies the list view. Each item supplies its own layout,
 * binding and view type id. The view type id is also the header id, so items of one type share one
 * section header. The colour and product toggles are stored on the filter and apply from the next
 * filtering pass.
 */
package com.norsazo.cooper.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsazo.colour.Colour;
import com.norsazo.cooper.R;
import com.norsazo.cooper.base.DataLocalization;
import com.norsazo.cooper.infrastructure.ProductImageTransform;
import com.norsazo.cooper.infrastructure.Uris;
import com.norsazo.cooper.views.PaintColourView;
import com.norsazo.product.Product;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.Futures;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Locale;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class SearchResultsAdapter extends BaseAdapter implements StickyListHeadersAdapter, Filterable {

    private final Context ctx;
    private final SearchDataSource searchDataSource;
    private final DataLocalization dataLocalization;
    private final List<Product.Attribute> searchableProductAttributes;
    /**
     * Created eagerly, and setIncludeColours and setIncludeProducts write straight into this
     * instance, so the toggles affect the same filter that getFilter hands out.
     */
    private SearchResultsFilter filter = new SearchResultsFilter();
    /**
     * Starts empty, so getCount is 0 until the first publishResults. It is only ever replaced as a
     * whole, never changed in place.
     */
    private ImmutableList<SearchResultsItem> searchResultsItems = ImmutableList.of();
    /**
     * Null until the first filtering pass. After that it holds every colour and product item and
     * is not rebuilt, so later changes in the data source are not seen.
     */
    private ImmutableList<SearchResultsItem> filterableItems;

    public SearchResultsAdapter(Context ctx, SearchDataSource searchDataSource, DataLocalization dataLocalization,
            List<Product.Attribute> searchableProductAttributes) {
        this.ctx = ctx;
        this.searchDataSource = searchDataSource;
        this.dataLocalization = dataLocalization;
        this.searchableProductAttributes = searchableProductAttributes;
    }

    /**
     * Futures.getUnchecked blocks the calling thread (the filter's worker thread) until each
     * future completes, and rethrows a failed future's cause unchecked. Colours are added before
     * products, and performFiltering keeps this order.
     */
    private ImmutableList<SearchResultsItem> getFilterableItems() {
        if (filterableItems == null) {
            ImmutableList.Builder<SearchResultsItem> builder = ImmutableList.builder();
            for (Colour colour : Futures.getUnchecked(searchDataSource.getColoursFuture())) {
                builder.add(new ColourSearchResultsItem(colour, dataLocalization));
            }
            for (Product product : Futures.getUnchecked(searchDataSource.getProductsFuture())) {
                builder.add(new ProductSearchResultsItem(product));
            }

            filterableItems = builder.build();
        }
        return filterableItems;
    }

    @Override
    public int getCount() {
        return searchResultsItems.size();
    }

    @Override
    public SearchResultsItem getItem(int position) {
        return searchResultsItems.get(position);
    }

    @Override
    public int getViewTypeCount() {
        // Must cover both VIEW_TYPE_ID values (0 for colours, 1 for products), because a ListView
        // expects each item view type to lie in the range 0 to count minus 1.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getViewTypeId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The item reuses convertView when one is given. Since getItemViewType separates colours
        // from products, the list only passes back a recycled view of the same layout.
        return searchResultsItems.get(position).getView(convertView, parent, ctx);
    }

    @Override
    public Filter getFilter() {
        if (this.filter == null) {
            this.filter = new SearchResultsFilter();
        }
        return this.filter;
    }

    public void setIncludeColours(boolean includeColours) {
        filter.includeColours = includeColours;
    }

    public void setIncludeProducts(boolean includeProducts) {
        filter.includeProducts = includeProducts;
    }

    @Override
    public long getHeaderId(int position) {
        // Consecutive positions with equal ids share a header. Colours always come ahead of
        // products in the filtered list: secondary matches can only be products, because a
        // colour's secondary text is empty. So each type forms one run. For example, two colour
        // hits and three product hits give header 0 over positions 0 to 1 and header 1 over
        // positions 2 to 4.
        return getItemViewType(position);
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        String sectionTitle;
        // The title is chosen by the item's view type. Any id other than the two known ones ends
        // in an AssertionError.
        switch(getItemViewType(position)) {
            case ColourSearchResultsItem.VIEW_TYPE_ID:
                sectionTitle = ctx.getResources().getString(R.string.subtitle_search_colours_results);
                break;
            case ProductSearchResultsItem.VIEW_TYPE_ID:
                sectionTitle = ctx.getResources().getString(R.string.subtitle_search_products_results);
                break;
            default:
                throw new AssertionError("Unrecognised item view type ID: " + getItemViewType(position));
        }
        // The header layout is inflated only when there is no recycled header. A reused one just
        // has its title text replaced.
        if (convertView == null) {
            convertView = LayoutInflater.from(ctx).inflate(R.layout.list_section_header, parent, false);
        }

        ((TextView) convertView.findViewById(android.R.id.title)).setText(sectionTitle);

        return convertView;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids change whenever a new filter result is published.
        return position;
    }

    /**
     * An inner class, so it can read the adapter's ctx and searchableProductAttributes.
     */
    public class ProductSearchResultsItem extends SearchResultsItem {
        public static final int VIEW_TYPE_ID = 1;
        private Product product;

        public ProductSearchResultsItem(Product product) {
            this.product = product;
        }

        @Override
        protected int getLayoutId() {
            return R.layout.list_product_item;
        }

        public Product getProduct() {
            return product;
        }

        /**
         * Sets the product name, then Picasso loads the small pack shot into the icon and shows
         * the placeholder until it arrives. ProductImageTransform is given the icon's layout-param
         * width and height.
         */
        @Override
        protected void onBindView(View view) {
            ((TextView) view.findViewById(android.R.id.title)).setText(product.getAttributeValue(Product.Attribute.PRODUCT_NAME));
            ImageView productImage = (ImageView) view.findViewById(android.R.id.icon);

            String packshotUrl = product.getPackShotUrl(Product.PackShotPreference.PREFER_SMALL);

            Picasso.with(ctx)
                    .load(Uris.getUriFromUrl(packshotUrl))
                    .placeholder(R.drawable.product_placeholder)
                    .transform(new ProductImageTransform(productImage.getLayoutParams().width,
                                                         productImage.getLayoutParams().height, false,
                                                         ctx.getResources()))
                    .into(productImage);
        }

        @Override
        public String toString() {
            // The product name is the primary search text that performFiltering matches first.
            return product.getAttributeValue(Product.Attribute.PRODUCT_NAME);
        }

        @Override
        protected String getSecondarySearchString() {
            // Each searchable attribute's value is joined with a leading space. For example,
            // attributes with the values "Matt" and "Interior" give " Matt Interior". An empty
            // attribute list gives "".
            String secondarySearchString = "";
            for (int i = 0; i < searchableProductAttributes.size(); i++) {
                secondarySearchString += " " + product.getAttributeValue(searchableProductAttributes.get(i));
            }
            return secondarySearchString;
        }

        @Override
        protected int getViewTypeId() {
            return VIEW_TYPE_ID;
        }
    }

    public class ColourSearchResultsItem extends SearchResultsItem {
        public static final int VIEW_TYPE_ID = 0;
        private Colour colour;
        private DataLocalization dataLocalization;

        public ColourSearchResultsItem(Colour colour, DataLocalization dataLocalization) {
            this.colour = colour;
            this.dataLocalization = dataLocalization;
        }

        public Colour getColour() {
            return colour;
        }

        /**
         * The chip size is set once, when a view is first inflated. Recycled views keep it, so
         * onBindView only needs to set the colour.
         */
        @Override
        protected View onCreateView(ViewGroup parent, Context ctx) {
            View view = super.onCreateView(parent, ctx);

            PaintColourView paintColourView = (PaintColourView) view.findViewById(R.id.chip);
            paintColourView.setSize(PaintColourView.ChipSize.LARGE);

            return view;
        }

        @Override
        protected int getLayoutId() {
            return R.layout.list_colour_item;
        }

        @Override
        protected void onBindView(View view) {
            PaintColourView paintColourView = (PaintColourView) view.findViewById(R.id.chip);
            paintColourView.setColour(dataLocalization, colour);
        }

        @Override
        public String toString() {
            // The primary search text is the localized name, a space, then the code. For example,
            // "Sky" and code "123" give "Sky 123", so the query "123 sky" matches because word
            // order does not matter in isMatch.
            return dataLocalization.getLocalizedColourName(colour) + " " + colour.getCode();
        }

        @Override
        protected String getSecondarySearchString() {
            // Empty, so colours match only on name and code. An empty string never contains a
            // non-empty query word.
            return "";
        }

        @Override
        protected int getViewTypeId() {
            return VIEW_TYPE_ID;
        }
    }

    /**
     * Android's Filter runs performFiltering on a worker thread and publishResults on the UI
     * thread, so only publishResults touches searchResultsItems.
     */
    private class SearchResultsFilter extends Filter {
        /**
         * Both types are included until a setter on the adapter turns one off.
         */
        private boolean includeColours = true;
        private boolean includeProducts = true;

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();

            // A null or empty query gives no results, so clearing the search box empties the list
            // instead of showing everything.
            if (constraint == null || constraint.length() == 0) {
                filterResults.values = ImmutableList.of();
                filterResults.count = 0;
            } else {
                ImmutableList.Builder<SearchResultsItem> primaryResultsBuilder = ImmutableList.builder();
                ImmutableList.Builder<SearchResultsItem> secondaryResultsBuilder = ImmutableList.builder();

                for (SearchResultsItem item : getFilterableItems()) {
                    // Filter the colours and products depending upon the user selection
                    if ((item instanceof ColourSearchResultsItem && !includeColours)
                            || (item instanceof ProductSearchResultsItem && !includeProducts)) {
                        continue; // results item *not* a valid match
                    }

                    // If entire input is present in the item's main text fields,
                    // add to primary search results, otherwise check item's
                    // secondary fields and add to secondary search results if
                    // matches them
                    if (isMatch(item.toString(), constraint)) {
                        primaryResultsBuilder.add(item);
                    } else if (isMatch(item.getSecondarySearchString(), constraint)) {
                        secondaryResultsBuilder.add(item);
                    }
                }
                // Add secondary search results after primary: this lets them be displayed below primary search results
                primaryResultsBuilder.addAll(secondaryResultsBuilder.build());

                // Primary matches come first and secondary matches follow, so items that match on
                // name rank above items that match only on attributes.
                ImmutableList<SearchResultsItem> items = primaryResultsBuilder.build();
                filterResults.values = items;
                filterResults.count = items.size();
            }

            return filterResults;
        }

        // Check whether the fulltext search string contains each of the entered words
        private boolean isMatch(String property, CharSequence searchString) {
            // strip out ZERO WIDTH SPACE characters present in some paint colour names
            property = property.replaceAll("\\u200B", "");

            // Split string on whitespace and match against each word
            String[] words = searchString.toString().toLowerCase(Locale.getDefault()).trim().split("\\s+");

            // Starts true and is ANDed with each word, so every word must appear somewhere in the
            // property, in any order, even inside longer words. For example, "blue  sky" splits
            // into "blue" and "sky", and both are found in "Sky Blue 42". A whitespace-only query
            // trims to "", which splits into one empty word. Every property contains that word, so
            // everything matches.
            boolean isMatch = true;
            for (String word : words) {
                isMatch &= property.toLowerCase(Locale.getDefault()).contains(word);
            }
            return isMatch;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The cast holds because performFiltering always stores an ImmutableList in values.
            searchResultsItems = (ImmutableList<SearchResultsItem>) results.values;

            // With no results the data set is reported invalidated rather than changed, which the
            // list view treats as having no valid data.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    };
}
