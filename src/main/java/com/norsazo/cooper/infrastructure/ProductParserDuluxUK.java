/*
 * Parses products from a nested JSON layout. readProductsArray finds the "products" array,
 * readerOuterProductsArray takes the "product" array from its first element, and
 * readInnerProductsArray reads each product object. readProductObject maps fields through
 * createAttributeMap, adds the brand to the name and passes each Product through
 * hookPostProcessProduct. Subclasses can override those two protected methods and reuse
 * readInnerProductsArray for other outer layouts.
 */
package com.norsazo.cooper.infrastructure;

import com.norsazo.product.Product;
import com.norsazo.product.ProductParser;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class ProductParserDuluxUK extends ProductParser {

    @Override
    public List<Product> readProductsArray(JsonReader reader) throws IOException {

        // Stays an empty immutable list when no "products" key is present, so callers cannot add
        // to the result in that case.
        List<Product> products = ImmutableList.of();

        reader.beginObject();

        while (reader.hasNext()) {
            if (reader.nextName().equals("products")) {
                products = readerOuterProductsArray(reader);
            } else {
                reader.skipValue();
            }
        }

        reader.endObject();
        return products;
    }

    private List<Product> readerOuterProductsArray(JsonReader reader) throws IOException {

        List<Product> products = ImmutableList.of();

        // Expects at least one element. Only the first object is read, for its "product" array,
        // and any further elements are skipped whole.
        reader.beginArray();
        reader.beginObject();

        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("product")) {
                products = readInnerProductsArray(reader);
            } else {
                reader.skipValue();
            }
        }

        reader.endObject();

        while (reader.hasNext()) {
            reader.skipValue();
        }

        reader.endArray();

        return products;
    }

    protected List<Product> readInnerProductsArray(JsonReader reader) throws IOException {

        List<Product> products = Lists.newArrayList();

        reader.beginArray();

        while (reader.hasNext()) {
            products.add(readProductObject(reader));
        }

        reader.endArray();
        return products;
    }

    private Product readProductObject(JsonReader reader) throws IOException {

        Map<Product.Attribute, String> attributes = Maps.newHashMap();
        // Built for each product through a virtual call, so a subclass's override of
        // createAttributeMap applies here.
        Map<String, Product.Attribute> attributeMap = createAttributeMap();
        String brand = null;
        String id = null;

        reader.beginObject();

        while (reader.hasNext()) {
            String name = reader.nextName();

            switch (name) {
                case "BRAND":
                    brand = reader.nextString();
                    break;

                case "SHORTCODE":
                    id = reader.nextString();
                    break;

                case "PRODUCT_BENEFITS":
                    String benefits = reader.nextString();
                    // A blank benefits string sets no attribute.
                    if (benefits.trim().length() > 0) {
                        Collection<String> benefitsList = parseProductBenefits(benefits);
                        attributes.put(Product.Attribute.PRODUCT_BENEFITS, createBenefitsString(benefitsList));
                    }
                    break;

                default:
                    Product.Attribute attribute = attributeMap.get(name);
                    if (attribute != null) {
                        attributes.put(attribute, reader.nextString());
                    } else {
                        reader.skipValue();
                    }
            }
        }

        reader.endObject();

        // prefix the product name with the brand unless it already starts with it
        String name = attributes.get(Product.Attribute.PRODUCT_NAME);
        // For example, brand "Alpha" with name "Gloss" becomes "Alpha Gloss", while "Alpha Gloss"
        // is left as it is; the test is case-sensitive.
        if (brand != null && name != null && !name.startsWith(brand)) {
            attributes.put(Product.Attribute.PRODUCT_NAME, brand + " " + name);
        }

        // This layout carries no live dates or status, so each product is created with null dates
        // and not deleted.
        Product product = new Product(id, null, null, false);

        for (Map.Entry<Product.Attribute, String> attribute : attributes.entrySet()) {
            product.setAttributeValue(attribute.getKey(), attribute.getValue());
        }

        return hookPostProcessProduct(product);
    }

    @SuppressWarnings("HardCodedStringLiteral")
    private Collection<String> parseProductBenefits(String benefits) {

        // The pipe is escaped because split takes a regex. String.split drops trailing empty
        // strings, so "a|b||" gives [a, b], but "a||b" keeps an empty middle item.
        return Arrays.asList(benefits.split("\\|"));
    }

    @SuppressWarnings("HardCodedStringLiteral")
    protected Map<String, Product.Attribute> createAttributeMap() {

        // Keys are the exact upper-case field names. Names not listed here, other than BRAND,
        // SHORTCODE and PRODUCT_BENEFITS, are skipped.
        return new ImmutableMap.Builder<String, Product.Attribute>()
                .put("NAME", Product.Attribute.PRODUCT_NAME)
                .put("SMALLIMAGEURL", Product.Attribute.SMALL_PACKSHOT_URL)
                .put("LARGEIMAGEURL", Product.Attribute.LARGE_PACKSHOT_URL)
                .put("SHORTDESCRIPTION", Product.Attribute.PRODUCT_DESCRIPTION)
                .put("PACK_SIZES", Product.Attribute.PACK_SIZES)
                .put("COVERAGE", Product.Attribute.COVERAGE)
                .put("APPLICATION_METHOD", Product.Attribute.APPLICATION_METHOD)
                .put("NUMBER_COATS", Product.Attribute.NUMBER_OF_COATS)
                .put("CLEANING_UP", Product.Attribute.CLEANING_UP)
                .put("DRYING_TIME", Product.Attribute.DRYING_TIME)
                .put("DATASHEET", Product.Attribute.PRODUCT_DATASHEET_URL)
                .put("SAFETY_DATASHEET", Product.Attribute.SAFETY_DATASHEET_URL)
                .build();
    }

    /**
     * By default returns the same instance; whatever an override returns is what
     * readInnerProductsArray adds to its list.
     */
    protected Product hookPostProcessProduct(Product product) {

        return product;
    }

}
