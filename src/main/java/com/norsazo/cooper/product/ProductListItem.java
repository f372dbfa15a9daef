/*
 * Supplies one row of a product list. getView reuses a recycled row view or inflates a new one,
 * puts the product's name attribute in the title text, and asks Picasso to load the product's
 * small pack shot into the icon image. The product given to the constructor stays fixed for the
 * item's life and is also returned by getProduct.
 */
package com.norsazo.cooper.product;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsazo.cooper.R;
import com.norsazo.cooper.infrastructure.ProductImageTransform;
import com.norsazo.cooper.infrastructure.Uris;
import com.norsazo.product.Product;
import com.squareup.picasso.Picasso;

class ProductListItem implements FilterProductsCompositeAdapter.FilterProductsRow {
    private final Context ctx;
    private final Product product;

    public ProductListItem(Context ctx, Product product) {
        this.ctx = ctx;
        this.product = product;
    }

    public Product getProduct() {
        return product;
    }

    @Override
    public View getView(View row, ViewGroup parent) {
        // A non-null row is a recycled view, so it is refilled rather than inflated again;
        // inflating with attachToRoot false leaves the list to attach the new row itself.
        if (row == null) {
            final LayoutInflater inflater = LayoutInflater.from(ctx);
            row = inflater.inflate(R.layout.list_product_item, parent, false);
        }

        String productName = product.getAttributeValue(Product.Attribute.PRODUCT_NAME);
        TextView nameTextView = (TextView)row.findViewById(android.R.id.title);
        nameTextView.setText(productName);

        ImageView packShotImage = (ImageView)row.findViewById(android.R.id.icon);

        String url = product.getPackShotUrl(Product.PackShotPreference.PREFER_SMALL);
        // The transform is sized from the icon's layout width and height, and the placeholder
        // shows until the image arrives.
        Picasso.with(ctx)
            .load(Uris.getUriFromUrl(url))
            .transform(new ProductImageTransform(
                packShotImage.getLayoutParams().width,
                packShotImage.getLayoutParams().height,
                false, ctx.getResources()))
            .placeholder(R.drawable.product_placeholder)
            .into(packShotImage);

        return row;
    }
}
