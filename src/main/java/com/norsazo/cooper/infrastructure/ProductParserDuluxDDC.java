/*
 * Reads the same product objects as its superclass from a different outer layout: a top-level
 * object whose SELECT_SITE_PRODUCT array holds the products. It also adds packshot field names to
 * the attribute map.
 */
package com.norsazo.cooper.infrastructure;

import com.norsazo.product.Product;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class ProductParserDuluxDDC extends ProductParserDuluxUK {

    @SuppressWarnings("HardCodedStringLiteral")
    private static final String IMAGE_URL_ROOT = "https://images.paint-store.example/web/images/catalogue/product/%s/%s.jpg";

    @Override
    public List<Product> readProductsArray(JsonReader reader) throws IOException {

        // Stays an empty immutable list when the key is absent; if the key repeats, the last array
        // read wins.
        List<Product> products = ImmutableList.of();

        reader.beginObject();

        while (reader.hasNext()) {
            if (reader.nextName().equals("SELECT_SITE_PRODUCT")) {
                products = readInnerProductsArray(reader);
            } else {
                reader.skipValue();
            }
        }
        return products;
    }

    @Override
    protected Map<String, Product.Attribute> createAttributeMap() {

        // ImmutableMap.Builder fails on duplicate keys, so added names must not repeat the
        // superclass's. SMALLIMAGEURL and PACKSHOT_S both map to one attribute, and whichever
        // appears later in a product object wins.
        return new ImmutableMap.Builder<String, Product.Attribute>()
                .putAll(super.createAttributeMap())
                .put("PACKSHOT_XL", Product.Attribute.LARGE_PACKSHOT_URL)
                .put("PACKSHOT_M", Product.Attribute.MEDIUM_PACKSHOT_URL)
                .put("PACKSHOT_S", Product.Attribute.SMALL_PACKSHOT_URL)
                .build();
    }

}
