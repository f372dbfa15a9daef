/*
 * Spinner adapter whose items are product-range feed names but which shows localized labels.
 * getItem maps each stored key through DataLocalization with the productRanges key-value array,
 * and getRangeFeedName returns the raw key for persistence and searches. Both view methods inflate
 * the same single-TextView layout and set the localized text. Factory holds the configured ranges
 * and produces an adapter, or null when there are none.
 */
package com.norsazo.cooper.stockist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norsazo.cooper.R;
import com.norsazo.cooper.base.DataLocalization;

public final class ProductRangeSpinnerAdapter extends ArrayAdapter<String> {

    private final DataLocalization dataLocalization;

    private ProductRangeSpinnerAdapter(Context context, DataLocalization dataLocalization, String[] feedItems) {
        super(context, R.layout.spinner_text_item, feedItems);
        this.dataLocalization = dataLocalization;
    }

    @Override
    public String getItem(int position) {
        // The override changes what callers of getItem see. ArrayAdapter.getPosition still
        // compares against the stored keys.
        String key = super.getItem(position);
        return dataLocalization.localizedValue(key, R.array.keyvalue_productRanges);
    }

    public String getRangeFeedName(int position) {
        return super.getItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled view is reused as is. The layout's root must be a TextView for the cast
            // below to work.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.spinner_text_item, parent, false);
        }

        TextView textView = (TextView)convertView;
        String item = getItem(position);
        textView.setText(item);

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.spinner_text_item, parent, false);
            // Padding is applied only when the view is first inflated. Recycled drop-down views
            // already carry it.
            int padding = getContext().getResources().getDimensionPixelOffset(R.dimen.product_range_drop_down_padding);
            convertView.setPadding(padding, padding, padding, padding);
        }

        TextView textView = (TextView)convertView;
        String item = getItem(position);
        textView.setText(item);

        return convertView;
    }

    public static final class Factory {
        private final DataLocalization dataLocalization;
        private final String[] productRanges;

        public Factory(DataLocalization dataLocalization, String[] productRanges) {
            this.dataLocalization = dataLocalization;
            this.productRanges = productRanges;
        }

        public ProductRangeSpinnerAdapter create(Context context) {
            // Returns null for a null or empty array, so callers must check the result before
            // using it.
            if (productRanges != null && productRanges.length > 0) {
                return new ProductRangeSpinnerAdapter(context, dataLocalization, productRanges);
            }
            return null;
        }
    }
}
