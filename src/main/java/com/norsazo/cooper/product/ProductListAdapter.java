/*
 * Flattens the categories held by ProductBaseAdapter into one list in which each category's title
 * is followed by its products. getCount, getItem and getItemViewType all rely on this layout.
 * Headers are disabled and use their own view type, while products are drawn by ProductListItem.
 */
package com.norsazo.cooper.product;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norsazo.colour.Colour;
import com.norsazo.cooper.R;
import com.norsazo.product.Product;
import com.norsazo.product.ProductRepository;

import java.util.List;

/**
 * Lists products with a section header per category.
 */
public class ProductListAdapter extends ProductBaseAdapter {

    public ProductListAdapter(final Context context, final ProductRepository productRepo, final Colour selectedColour) {
        super(context, productRepo, selectedColour, null);
    }

    public ProductListAdapter(final Context context, final ProductRepository productRepo, final List<String> productCodes) {
        super(context, productRepo, productCodes);
    }

    @Override
    public int getCount() {
        int count = 0;
        // With two categories of 2 and 3 products, the count is (2+1)+(3+1)=7.
        for (Category category : categories) {
            // items + header
            count += category.getItemCount() + 1;
        }
        return count;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(final int position) {
        return getItem(position) instanceof Product;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(final int position) {
        // Type 0 is a product and type 1 a header title, matching the 2 from getViewTypeCount, so
        // the list hands back only a convertView made for the same kind of row.
        if (getItem(position) instanceof Product) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public Object getItem(final int position) {
        int index = 0;
        int pos = position;
        // Subtracts each category's header-plus-items block until the position falls inside one,
        // so position must be below getCount or the walk runs past the last category. With blocks
        // of 3 and 4, position 4 skips the first block and leaves pos 1, the second category's
        // first product; position 3 leaves pos 0, its title.
        for (; pos >= categories.get(index).getItemCount() + 1; index++) {
            pos -= categories.get(index).getItemCount() + 1;
        }

        Category category = categories.get(index);
        if (pos == 0) {
            return category.getTitle();
        } else {
            return category.getProduct(pos - 1);
        }
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        final Object item = getItem(position);

        if (item instanceof Product) {
            ProductListItem product = new ProductListItem(ctx, (Product) item);
            return product.getView(convertView, parent);
        } else {
            return getHeaderView((String) item, convertView, parent);
        }
    }

    private View getHeaderView(final String title, final View convertView, final ViewGroup parent) {
        View v = null;
        // Reuses convertView when present; the view types ensure it was built as a header row.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(ctx);
            v = inflater.inflate(R.layout.list_section_header, parent, false);
        } else {
            v = convertView;
        }

        TextView titleText = (TextView) v.findViewById(android.R.id.title);
        titleText.setText(title);

        return v;
    }
}
