/*
 * Shows a filters section followed by a products section as one sticky-header list by chaining two
 * child adapters. Each position is resolved by walking the children in order and subtracting each
 * child's count until the position falls inside one. View types are offset in the same way so that
 * the children's types never collide. Answers from the filters adapter come back through this
 * class's listener methods: tag changes go to the products adapter and other events go to the
 * outer listener. Data changes in either child are passed on to this adapter's own observers.
 */
package com.norsazo.cooper.product;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.norsazo.base.ProductFiltersRepository;
import com.norsazo.cooper.R;
import com.norsazo.cooper.product.FilterProductsFiltersAdapter.ProductFiltersListener;
import com.norsazo.product.CategoryEntry;
import com.norsazo.product.ProductRepository;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class FilterProductsCompositeAdapter extends ArrayAdapter<FilterProductsCompositeAdapter.FilterProductsRow> implements StickyListHeadersAdapter, ProductFiltersListener {
    private final List<ArrayAdapter<FilterProductsRow>> adapters = Lists.newArrayList();
    private final FilterProductsProductsAdapter productAdapter;
    private final ProductFiltersListener filterListener;

    public FilterProductsCompositeAdapter(
            Context context,
            ProductFiltersListener filterListener,
            ProductRepository productRepository,
            ProductFiltersRepository productFiltersRepository) {
        // The base ArrayAdapter gets an empty list that holds no rows; count, item and view
        // lookups all read from the children instead.
        super(context, 0, new ArrayList<FilterProductsRow>());

        this.filterListener = filterListener;

        productAdapter = new FilterProductsProductsAdapter(context, productRepository);
        // The filters adapter is added first, so its rows take the low positions and product rows
        // follow; it reports back to this adapter as its listener.
        adapters.add(new FilterProductsFiltersAdapter(context, this, productFiltersRepository));
        adapters.add(productAdapter);

        registerDataSetObservers();
    }

    /**
     * Each child's change or invalidation is re-broadcast, so the list refreshes when either
     * section changes.
     */
    private void registerDataSetObservers() {
        for (ArrayAdapter<FilterProductsRow> adapter : adapters) {
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }
    }

    /**
     * When no listener was passed, a new listener that ignores every call is returned, so the
     * forwarding methods need no null check.
     */
    private ProductFiltersListener getFilterListener() {
        if (filterListener != null) {
            return filterListener;
        } else {
            return new ProductFiltersListener() {
                public void onAnsweredAllFilterQuestions() { }
                public void onFiltersChanged(Set<String> tagKeys) { }
                public void onAnswerFilterQuestion(CategoryEntry categoryEntry) { }
            };
        }
    }

    @Override
    public FilterProductsRow getItem(int position) {
        return getAdapter(position).getItem(getTranslatedPosition(position));
    }

    public int getCount() {
        int count = 0;

        for (ArrayAdapter<FilterProductsRow> adapter : adapters) {
            count += adapter.getCount();
        }

        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = 0;

        int i = 0;
        // The position must be below getCount(). Example: filters with 3 rows and 2 view types,
        // products with 4 rows; position 5 skips the filters (5 − 3 = 2, offset 2), giving 2 plus
        // the products adapter's type for its row 2.
        while (position >= adapters.get(i).getCount()) {
            position -= adapters.get(i).getCount();
            viewType += adapters.get(i).getViewTypeCount();
            i++;
        }

        viewType += adapters.get(i).getItemViewType(position);

        return viewType;
    }

    @Override
    public int getViewTypeCount() {
        // The sum of the children's type counts covers every offset that getItemViewType can
        // produce.
        int count = 0;

        for (ArrayAdapter<FilterProductsRow> adapter : adapters) {
            count += adapter.getViewTypeCount();
        }

        return count;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // This is false because isEnabled accepts only product rows.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each row builds its own view, so recycling depends on the per-child view types above.
        return getItem(position).getView(convertView, parent);
    }

    @Override
    public boolean isEnabled(int position) {
        return getItem(position) instanceof ProductListItem;
    }

    /**
     * Positions inside a child without headers get -1.
     */
    public long getHeaderId(int position) {
        ArrayAdapter<FilterProductsRow> adapter = getAdapter(position);

        if (adapter instanceof StickyListHeadersAdapter) {
            return ((StickyListHeadersAdapter) adapter).getHeaderId(getTranslatedPosition(position));
        }

        return -1;
    }

    /**
     * A child without headers still gets a header view, with its title hidden. The title is set
     * visible for header-capable children because a recycled view may have been hidden earlier.
     */
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        ArrayAdapter<FilterProductsRow> adapter = getAdapter(position);

        View view;
        if (adapter instanceof StickyListHeadersAdapter) {
            view = ((StickyListHeadersAdapter) adapter).getHeaderView(getTranslatedPosition(position), convertView, parent);
            view.findViewById(android.R.id.title).setVisibility(View.VISIBLE);
        } else {
            view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(R.layout.list_section_header, parent, false);
            view.findViewById(android.R.id.title).setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * getAdapter and getTranslatedPosition walk the children the same way and must stay in step.
     * Past the end they return null and -1.
     */
    private ArrayAdapter<FilterProductsRow> getAdapter(int position) {
        for (ArrayAdapter<FilterProductsRow> adapter : adapters) {
            if (position < adapter.getCount()) {
                return adapter;
            } else {
                position -= adapter.getCount();
            }
        }

        return null;
    }

    private int getTranslatedPosition(int position) {
        for (ArrayAdapter<FilterProductsRow> adapter : adapters) {
            if (position < adapter.getCount()) {
                return position;
            } else {
                position -= adapter.getCount();
            }
        }

        return -1;
    }

    public void onAnsweredAllFilterQuestions() {
        getFilterListener().onAnsweredAllFilterQuestions();
    }

    /**
     * Filter changes narrow the products adapter here; they are not passed to the outer listener.
     */
    public void onFiltersChanged(Set<String> tagKeys) {
        productAdapter.filterProducts(tagKeys);
    }

    @Override
    public void onAnswerFilterQuestion(CategoryEntry categoryEntry) {
        getFilterListener().onAnswerFilterQuestion(categoryEntry);
    }

    interface FilterProductsRow {
        View getView(View convertView, ViewGroup parent);
    }
}
