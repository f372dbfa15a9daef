/*
 * Base for list adapters that group products into titled categories, taken from the repository's
 * categorised product codes for a colour. One constructor keeps all categories or just one named
 * category. The other uses Colour.NONE and keeps only categories containing at least one of the
 * given product codes. Each category loads its products with getRequiredAttributes and orders them
 * through sortProductsByConfiguration, all during construction, so subclasses read a finished
 * categories list.
 */
package com.norsazo.cooper.product;

import android.content.Context;
import android.widget.BaseAdapter;

import com.norsazo.colour.Colour;
import com.norsazo.cooper.R;
import com.norsazo.product.Product;
import com.norsazo.product.ProductRepository;
import com.google.common.collect.Lists;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Set;

public abstract class ProductBaseAdapter extends BaseAdapter {
    protected final List<Category> categories = Lists.newArrayList();
    protected final Context ctx;
    protected final ProductRepository productRepo;
    /**
     * Maps each category name to its product codes, loaded once in the constructor.
     */
    protected final ListMultimap<String, String> productCodesByCategory;

    @Override
    public boolean hasStableIds() {
        // IDs are row positions (see getItemId), so they change whenever the contents change.
        return false;
    }

    /**
     * @return The product attributes which should be initially loaded for products.
     */
    protected Set<Product.Attribute> getRequiredAttributes() {
        // Called from the constructors before a subclass's own fields are set, so an override must
        // not depend on them.
        return Sets.newHashSet(Product.Attribute.PRODUCT_NAME,
                Product.Attribute.SMALL_PACKSHOT_URL, Product.Attribute.MEDIUM_PACKSHOT_URL, Product.Attribute.LARGE_PACKSHOT_URL);
    }

    private ProductBaseAdapter(Context ctx, ProductRepository productRepo, Colour onlyUseProductsWithThisColour) {
        this.ctx = ctx;
        this.productRepo = productRepo;
        // Must run before any category is built, because getCategory reads this map.
        productCodesByCategory = productRepo.getCategorisedProductCodesForColour(onlyUseProductsWithThisColour);
    }

    protected ProductBaseAdapter(Context ctx, ProductRepository productRepo, Colour onlyUseProductsWithThisColour, String onlyUseCategoryWithThisId) {
        this(ctx, productRepo, onlyUseProductsWithThisColour);
        // Null keeps every category; otherwise only the named one is kept, and it has no products
        // if the name is not a key, since ListMultimap.get returns an empty list.
        if (onlyUseCategoryWithThisId == null) {
            populateAllCategories();
        } else {
            categories.add(getCategory(onlyUseCategoryWithThisId));
        }
    }

    protected ProductBaseAdapter(Context ctx, ProductRepository productRepo, List<String> onlyUseProductsWithThisId) {
        this(ctx, productRepo, Colour.NONE);
        populateCategoriesContainingProducts(onlyUseProductsWithThisId);
    }

    /*
     * If configured, sort the products alphabetically.
     */
    protected List<Product> sortProductsByConfiguration(List<Product> products){
        // A resource flag decides; when it is false the list is returned unchanged, in repository
        // order.
        if (ctx.getResources().getBoolean(R.bool.sortProductsByProductName)) {
            // Ignore the given ordering and sort products alphabetically instead
            return Product.ORDERING_BY_NAME.sortedCopy(products);
        }else {
            return products;

        }
    }

    private Category getCategory(String categoryName) {
        return getCategory(categoryName, null);
    }

    /**
     * Create a category with products for the given category ID
     * @param categoryName The ID of the category to create.
     * @param productCodes If null, all products in the category will be included. If not null, only products whose codes are in this list will be included.
     * @return The category with its products.
     */
    private Category getCategory(String categoryName, List<String> productCodes) {
        List<Product> products = Lists.newArrayList();
        for (String productCode : productCodesByCategory.get(categoryName)) {
            // With a filter list, a code is kept only if that list contains it. Example: category
            // codes [A, B, C] with filter [C, A] keep A and C in category order before sorting.
            if (productCodes == null || productCodes.contains(productCode)) {
                Product product = productRepo.getProductByCode(productCode, getRequiredAttributes());
                products.add(product);
            }
        }
        List<Product> sorted_prods = sortProductsByConfiguration(products);
        return new Category(categoryName, sorted_prods);


    }

    protected void populateAllCategories() {
        for (String categoryName : productCodesByCategory.keySet()) {
            categories.add(getCategory(categoryName));
        }
    }

    private void populateCategoriesContainingProducts(List<String> productCodes) {
        for (String categoryName : productCodesByCategory.keySet()) {
            Category category = getCategory(categoryName, productCodes);
            // Categories with no matching product are left out, so every category kept here has at
            // least one product.
            if (category.getItemCount() > 0) {
                categories.add(category);
            }
        }
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the ID.
        return position;
    }

    /**
     * Title and product list for one group; getProduct positions index into that list.
     */
    protected static class Category {
        private final String title;
        private final List<Product> products;

        protected Category(String name, List<Product> products) {
            this.title = name;
            this.products = products;
        }

        protected int getItemCount() {
            return products.size();
        }

        protected Product getProduct(int position) {
            return products.get(position);
        }

        protected String getTitle() {
            return title;
        }
    }
}
