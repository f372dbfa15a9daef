/*
 * Builds the rows of a category list from one CategoryEntry: a header row, one row per child
 * category that has products, and, for top-level categories only, a footer row. Each row is a
 * CategoryListItem subclass that reports its own view type, enabled state and view. The adapter
 * forwards getItemViewType, isEnabled and getView to the item at that position. ListView recycles
 * views by type, so a recycled view handed to an item was built by the same item class, and each
 * item can cast the tag to its own ViewHolder.
 */
package com.norsazo.cooper.product;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsazo.cooper.R;
import com.norsazo.cooper.infrastructure.LocalBitmapLoader;
import com.norsazo.cooper.infrastructure.TypefaceRepository;
import com.norsazo.cooper.views.ColourSansTextView;
import com.norsazo.product.CategoryEntry;
import com.google.common.collect.Lists;
import com.squareup.picasso.Picasso;

import java.util.List;

class ProductCategoryListAdapter extends BaseAdapter {

    /**
     * Rows in display order. Only the constructor adds to this list and nothing changes it
     * afterwards, so the adapter never needs notifyDataSetChanged.
     */
    private final List<CategoryListItem> listItems = Lists.newArrayList();

    public ProductCategoryListAdapter(Context context, CategoryEntry category) {
        // Stays null for a sub-category, which makes HeaderItem hide its label. The header row is
        // still added, so position 0 is always the header.
        String headerText = null;
        if (category.isTopLevelCategory()) {
            headerText = context.getString(R.string.subtitle_product_categories_list_header);
        }
        listItems.add(new HeaderItem(context, headerText));

        for (CategoryEntry child : category.getChildEntries()) {
            // Children with a product count of 0 get no row. The remaining children keep the order
            // of getChildEntries.
            if (child.getChildProductCount() > 0) {
                listItems.add(new CategoryEntryItem(context, child));
            }
        }

        if (category.isTopLevelCategory()) {
            listItems.add(new CategoryFooterItem(context));
        }
    }

    @Override
    public int getViewTypeCount() {
        // Must match the three distinct values returned by the item classes' getItemViewType (0
        // header, 1 category, 2 footer). ListView keeps a separate recycle pool for each type.
        return 3;
    }

    @Override
    public int getCount() {
        return listItems.size();
    }

    @Override
    public CategoryListItem getItem(int position) {
        return listItems.get(position);
    }

    /**
     * Returns the entry only for category rows; header and footer positions give null.
     */
    public CategoryEntry getCategoryEntry(int position) {
        CategoryListItem item = getItem(position);
        if (item instanceof CategoryEntryItem) {
            return ((CategoryEntryItem)item).getCategoryEntry();
        }

        return null;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getItemViewType();
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, since the row list never changes after construction.
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // False because the header and footer rows are disabled, which makes ListView ask
        // isEnabled for each position.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItem(position).isEnabled();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItem(position).getView(convertView, parent);
    }

    /**
     * Common base for one row. Subclasses use the held Context to inflate layouts and read
     * resources.
     */
    private static abstract class CategoryListItem {
        protected Context context;

        public CategoryListItem(Context context) {
            this.context = context;
        }

        public abstract int getItemViewType();

        public abstract boolean isEnabled();

        public abstract View getView(View convertView, ViewGroup parent);
    }

    private static class HeaderItem extends CategoryListItem {
        private final CharSequence headerText;

        public HeaderItem(Context context, CharSequence headerText) {
            super(context);
            this.headerText = headerText;
        }

        @Override
        public int getItemViewType() {
            return 0;
        }

        @Override
        public boolean isEnabled() {
            return false;
        }

        @Override
        public View getView(View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = createViewWithHolder(parent);
            }

            ViewHolder holder = (ViewHolder)convertView.getTag();

            // A null header text (non-top-level category) hides the label with GONE. When text is
            // present, visibility is set back to VISIBLE as well as the text, because a reused
            // view may have been hidden.
            if (headerText == null) {
                holder.headerLabel.setVisibility(View.GONE);
            } else {
                holder.headerLabel.setText(headerText);
                holder.headerLabel.setVisibility(View.VISIBLE);
            }

            return convertView;
        }

        private View createViewWithHolder(ViewGroup parent) {
            View convertView = LayoutInflater.from(context).inflate(R.layout.list_product_category_header, parent, false);

            ViewHolder holder = new ViewHolder();
            // The holder is set as the tag so that getView can recover it from any recycled view
            // of this type.
            convertView.setTag(holder);

            holder.headerLabel = (TextView) convertView.findViewById(R.id.header_view);

            return convertView;
        }

        private static class ViewHolder {
            TextView headerLabel;
        }
    }

    private static class CategoryEntryItem extends CategoryListItem {
        private CategoryEntry categoryEntry;

        public CategoryEntryItem(Context context, CategoryEntry categoryEntry) {
            super(context);
            this.categoryEntry = categoryEntry;
        }

        public CategoryEntry getCategoryEntry() {
            return categoryEntry;
        }

        @Override
        public int getItemViewType() {
            return 1;
        }

        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public View getView(View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = createViewWithHolder(parent);
            }

            ViewHolder holder = (ViewHolder)convertView.getTag();

            String categoryName = categoryEntry.getName();
            // When the boolean resource is true, the product count is appended, e.g. name Paints
            // with 12 products shows as Paints (12).
            if (context.getResources().getBoolean(R.bool.showProductCategoryCounts)) {
                categoryName = String.format("%s (%d)", categoryEntry.getName(), categoryEntry.getChildProductCount());
            }
            holder.titleLabel.setText(categoryName);

            // The asset path comes from the lowercased raw name, not the counted title, e.g.
            // Paints gives prod_cats/paints.png.
            String iconPath = String.format("prod_cats/%s.png", categoryEntry.getName().toLowerCase());

            // Rows with an icon get a bold title and the image loaded by Picasso; rows without one
            // hide the icon and use a light title. Both branches set both properties because the
            // view may be recycled from the other case.
            if (LocalBitmapLoader.doesBitmapExistInAssets(context, iconPath)) {
                holder.titleLabel.setTypefaceVariant(TypefaceRepository.TypefaceVariant.BOLD);
                holder.iconView.setVisibility(View.VISIBLE);
                Picasso.with(context).load(LocalBitmapLoader.getUriForBitmapFromAssets(context, iconPath)).into(holder.iconView);
            } else {
                holder.titleLabel.setTypefaceVariant(TypefaceRepository.TypefaceVariant.LIGHT);
                holder.iconView.setVisibility(View.GONE);
            }

            return convertView;
        }

        private View createViewWithHolder(ViewGroup parent) {
            View convertView = LayoutInflater.from(context).inflate(R.layout.list_product_category_item, parent, false);

            ViewHolder holder = new ViewHolder();
            convertView.setTag(holder);

            holder.iconView = (ImageView)convertView.findViewById(R.id.icon_view);
            holder.titleLabel = (ColourSansTextView)convertView.findViewById(R.id.title_view);

            return convertView;
        }

        private static class ViewHolder {
            ImageView iconView;
            ColourSansTextView titleLabel;
        }
    }

    private static class CategoryFooterItem extends CategoryListItem {
        public CategoryFooterItem(Context context) {
            super(context);
        }

        @Override
        public int getItemViewType() {
            return 2;
        }

        @Override
        public boolean isEnabled() {
            return false;
        }

        @Override
        public View getView(View convertView, ViewGroup parent) {
            // The footer layout has no dynamic content, so a recycled view is returned as it is.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.list_product_category_footer, parent, false);
            }

            return convertView;
        }
    }
}
