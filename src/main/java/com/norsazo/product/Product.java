package com.norsazo.product;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;

import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A product with its code, live period and those attribute values that were loaded for it. An
 * attribute may hold several values (for example several safety datasheets).
 */
public class Product {

    /**
     * The stored attribute index is the ordinal, so new attributes go at the end.
     */
    public enum Attribute {
        PRODUCT_NAME,
        PRODUCT_DESCRIPTION,
        MARKETING_DESCRIPTION,
        PRODUCT_BENEFITS,
        PACK_SIZES,
        FINISH,
        COVERAGE,
        APPLICATION_METHOD,
        NUMBER_OF_COATS,
        CLEANING_UP,
        MAINTENANCE,
        DRYING_TIME,
        COMPOSITION,
        CERTIFICATIONS,
        THINNING,
        COLOUR_DESCRIPTION,
        SMALL_PACKSHOT_URL,
        MEDIUM_PACKSHOT_URL,
        LARGE_PACKSHOT_URL,
        PRODUCT_DATASHEET_URL,
        SAFETY_DATASHEET_URL,
        ENVIRO_DATASHEET_URL,
        CERTIFICATE_URL,
        PROMOTIONS_URL;

        /**
         * True for the attributes whose values are URLs of PDF documents.
         */
        public boolean isDatasheetAttribute() {
            return this == PRODUCT_DATASHEET_URL || this == SAFETY_DATASHEET_URL
                    || this == ENVIRO_DATASHEET_URL || this == CERTIFICATE_URL;
        }

        /**
         * True for the attributes whose values are web site URLs, opened in the browser.
         */
        public boolean isWebsiteUrlAttribute() {
            return this == PROMOTIONS_URL;
        }
    }

    public enum PackShotPreference {
        /**
         * Each preference lists every size once. getPackShotUrl returns the first of them that has
         * a value.
         */
        PREFER_SMALL(Attribute.SMALL_PACKSHOT_URL, Attribute.MEDIUM_PACKSHOT_URL, Attribute.LARGE_PACKSHOT_URL),
        PREFER_MEDIUM(Attribute.MEDIUM_PACKSHOT_URL, Attribute.LARGE_PACKSHOT_URL, Attribute.SMALL_PACKSHOT_URL),
        PREFER_LARGE(Attribute.LARGE_PACKSHOT_URL, Attribute.MEDIUM_PACKSHOT_URL, Attribute.SMALL_PACKSHOT_URL);

        private final List<Attribute> attributesInOrder;

        PackShotPreference(Attribute... attributesInOrder) {
            this.attributesInOrder = ImmutableList.copyOf(attributesInOrder);
        }
    }

    /**
     * Case-insensitive by product name; products without a name go last.
     */
    public static final Ordering<Product> ORDERING_BY_NAME = Ordering.from(String.CASE_INSENSITIVE_ORDER)
            .nullsLast().onResultOf(new Function<Product, String>() {
                @Override
                public String apply(Product product) {
                    // Two products whose names differ only in case compare as equal here, although
                    // equals compares codes.
                    return product.getAttributeValue(Attribute.PRODUCT_NAME);
                }
            });

    private final String productCode;
    private final Date liveStart;
    private final Date liveEnd;
    private final boolean deleted;
    /**
     * EnumMap keeps its keys in enum order, which is why getAttributes returns attribute order.
     * Every stored list has at least one element, because lists are only created with one value
     * and then appended to. This is what makes get(0) below always succeed.
     */
    private final Map<Attribute, List<String>> attributes = new EnumMap<Attribute, List<String>>(Attribute.class);
    /**
     * Never null. The setter copies into an immutable set, so callers cannot change the barcodes,
     * and a null set or null barcode throws.
     */
    private Set<String> barcodes = ImmutableSet.of();

    /**
     * @param liveStart null if the product has been live from the start
     * @param liveEnd   null if the product stays live
     */
    public Product(String productCode, Date liveStart, Date liveEnd, boolean deleted) {
        this.productCode = productCode;
        this.liveStart = liveStart;
        this.liveEnd = liveEnd;
        this.deleted = deleted;
    }

    public String getProductCode() {
        return productCode;
    }

    public Date getLiveStart() {
        return liveStart;
    }

    public Date getLiveEnd() {
        return liveEnd;
    }

    public boolean isDeleted() {
        return deleted;
    }

    /**
     * A product is live when it is not deleted and now lies within its live period.
     */
    public boolean isLive() {
        Date now = new Date();
        // Both bounds are inclusive, so a product is still live when now equals liveEnd. The
        // result is computed against the clock on every call, so it can change between calls.
        return !deleted && (liveStart == null || !now.before(liveStart)) && (liveEnd == null || !now.after(liveEnd));
    }

    public Set<String> getBarcodes() {
        return barcodes;
    }

    public void setBarcodes(Set<String> barcodes) {
        this.barcodes = ImmutableSet.copyOf(barcodes);
    }

    public boolean hasAttributeValue(Attribute attribute) {
        // True even when the only stored value is null, as after setAttributeValue(attribute,
        // null).
        return attributes.containsKey(attribute);
    }

    /**
     * @return the (first) value of the attribute, or null if it has none or was not loaded.
     */
    public String getAttributeValue(Attribute attribute) {
        List<String> values = attributes.get(attribute);
        return values == null ? null : values.get(0);
    }

    /**
     * @return all values of the attribute, or null if it has none or was not loaded.
     */
    public List<String> getAttributeValues(Attribute attribute) {
        List<String> values = attributes.get(attribute);
        // The view is read-only, but later appends show through it.
        return values == null ? null : Collections.unmodifiableList(values);
    }

    /**
     * @return the attributes that have values, in attribute order.
     */
    public Set<Attribute> getAttributes() {
        return Collections.unmodifiableSet(attributes.keySet());
    }

    public void setAttributeValue(Attribute attribute, String value) {
        // Replaces any earlier values with this single one.
        attributes.put(attribute, Lists.newArrayList(value));
    }

    public void appendAttributeValue(Attribute attribute, String value) {
        if (attributes.containsKey(attribute)) {
            // Values stay in call order, so getAttributeValue keeps returning the first value
            // appended.
            attributes.get(attribute).add(value);
        } else {
            setAttributeValue(attribute, value);
        }
    }

    /**
     * @return the URL of the preferred packshot size, else of another size, else null.
     */
    public String getPackShotUrl(PackShotPreference preference) {
        for (Attribute attribute : preference.attributesInOrder) {
            String url = getAttributeValue(attribute);
            if (url != null) {
                return url;
            }
        }
        return null;
    }

    @Override
    public boolean equals(Object o) {
        // Identity is the product code alone; the live period, deleted flag and attributes are
        // ignored. A product with a null code throws here and in hashCode.
        return o instanceof Product && productCode.equals(((Product) o).productCode);
    }

    @Override
    public int hashCode() {
        return productCode.hashCode();
    }
}
