/*
 * Feeds a sticky-header product grid in which each section is a category and each cell a product,
 * taken from the inherited categories list. displayAllProducts rebuilds that list from every
 * category. displayFilteredProducts keeps only products whose codes are in the given filter and
 * drops categories left empty. Both then notify the grid. Positions are flat across sections:
 * getCount sums section sizes, and getItem maps a flat position back to a section and an offset.
 */
package com.norsazo.cooper.product;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsazo.colour.Colour;
import com.norsazo.cooper.R;
import com.norsazo.cooper.infrastructure.ProductImageTransform;
import com.norsazo.cooper.infrastructure.Uris;
import com.norsazo.product.Product;
import com.norsazo.product.ProductRepository;
import com.google.common.collect.Lists;
import com.squareup.picasso.Picasso;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter;

import java.util.List;

public class ProductGridAdapter extends ProductBaseAdapter implements StickyGridHeadersBaseAdapter {

    public ProductGridAdapter(Context ctx, ProductRepository productRepo, String rootCategoryId) {
        super(ctx, productRepo, Colour.NONE, rootCategoryId);
    }

    public void displayFilteredProducts(List<String> productCodeFilters) {
        categories.clear();
        // Rebuilds sections from the inherited code-by-category map, fetching each matching
        // product from the repository with the required attributes. E.g. a category with codes A,
        // B, C and a filter of B and D yields one product, B.
        for (String categoryName : productCodesByCategory.keySet()) {
            List<Product> filteredProducts = Lists.newArrayList();
            List<String> categoryProducts = productCodesByCategory.get(categoryName);
            for (String productCode : categoryProducts) {
                if (productCodeFilters.contains(productCode)) {
                    filteredProducts.add(productRepo.getProductByCode(productCode, getRequiredAttributes()));
                }
            }

            // Don't add any empty categories
            filteredProducts = sortProductsByConfiguration(filteredProducts);
            if (filteredProducts.size() > 0) {
                categories.add(new Category(categoryName, filteredProducts));
            }
        }

        notifyDataSetChanged();
    }

    public void displayAllProducts() {
        categories.clear();
        // Re-populate the categories list
        populateAllCategories();

        notifyDataSetChanged();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public int getCount() {
        int answer = 0;
        for (Category category : categories) {
            answer += category.getItemCount();
        }

        return answer;
    }

    @Override
    public Product getItem(int position) {
        int categoryIndex = 0;
        // Subtracts each section's size until the position falls inside one. E.g. with sections of
        // 3 and 5 items, position 4 gives index 1 and offset 1, the second product of the second
        // section. Expects a position below getCount.
        while (position >= categories.get(categoryIndex).getItemCount()) {
            position -= categories.get(categoryIndex).getItemCount();
            categoryIndex++;
        }

        return categories.get(categoryIndex).getProduct(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Product p = getItem(position);
        // Only a null view is inflated; a recycled cell is refilled with this product's name and
        // image.
        if (convertView == null) {
            convertView = LayoutInflater.from(ctx).inflate(R.layout.grid_product_item, parent, false);
        }

        String productName = p.getAttributeValue(Product.Attribute.PRODUCT_NAME);
        TextView textView = (TextView) convertView.findViewById(android.R.id.title);
        textView.setText(productName);

        ImageView imageView = (ImageView) convertView.findViewById(android.R.id.icon);
        String packShotUrl = p.getPackShotUrl(Product.PackShotPreference.PREFER_MEDIUM);
        // The transform is given the image view's layout width and height, and the placeholder
        // shows until Picasso finishes loading.
        Picasso.with(ctx)
                .load(Uris.getUriFromUrl(packShotUrl))
                .transform(new ProductImageTransform(
                        imageView.getLayoutParams().width, imageView.getLayoutParams().height,
                        false, ctx.getResources()))
                .placeholder(R.drawable.product_placeholder)
                .into(imageView);

        return convertView;
    }

    //Header views

    @Override
    public int getNumHeaders() {
        // One header per section, in the same order as the flat positions used by getItem.
        return categories.size();
    }

    @Override
    public int getCountForHeader(int sectionIndex) {
        return categories.get(sectionIndex).getItemCount();
    }

    @Override
    public View getHeaderView(int sectionIndex, View convertView, ViewGroup parent) {
        Category category = categories.get(sectionIndex);
        if (convertView == null) {
            convertView = LayoutInflater.from(ctx).inflate(R.layout.grid_section_header, parent, false);
        }

        TextView tv = (TextView) convertView.findViewById(android.R.id.title);
        tv.setText(category.getTitle());

        return convertView;
    }
}
