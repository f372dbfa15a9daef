/*
 * Holds one basket line, built through Builder. The Builder constructor takes the required values,
 * and its optional setters ignore null, so colour group, pack size and both prices are never null;
 * they default to "" or BigDecimal.ZERO. colourId is the only field that can change after
 * building. The static orderings sort SKU lists by code, id, time stamp or pack volume.
 */
package com.norsazo.product;

import com.google.common.base.Function;
import com.google.common.collect.Ordering;

import java.math.BigDecimal;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One purchasable item (pack) of a product, optionally in a chosen colour, as held in the basket.
 */
public class ProductSku {

    /**
     * Returned by ProductRepository.getSavedSku when nothing is saved. equals is not overridden,
     * so a match is found by comparing references. Its colour id is -1, and its empty colour group
     * makes it count as tintable.
     */
    public static final ProductSku NONE = new Builder("", "", -1, "", 0, 0).build();

    /**
     * Natural String order, so case matters: "B1" sorts before "a1".
     */
    public static final Ordering<ProductSku> PROD_CODE_ORDER = Ordering.natural().onResultOf(new Function<ProductSku, String>() {
        @Override
        public String apply(ProductSku sku) {
            return sku.productCode;
        }
    });

    public static final Ordering<ProductSku> SKU_ID_ORDER = Ordering.natural().onResultOf(new Function<ProductSku, String>() {
        @Override
        public String apply(ProductSku sku) {
            return sku.skuId;
        }
    });

    /**
     * Ascending by time stamp; the long is boxed to Long for Ordering.natural().
     */
    public static final Ordering<ProductSku> TIME_STAMP_ORDER = Ordering.natural().onResultOf(new Function<ProductSku, Long>() {
        @Override
        public Long apply(ProductSku sku) {
            return sku.timeStamp;
        }
    });

    /**
     * Group 1 is the first number, with a dot or comma as decimal mark. Group 2 is set only when
     * "ml" (any case) follows, with optional spaces in between.
     */
    private static final Pattern PACK_VOLUME = Pattern.compile("(\\d+(?:[.,]\\d+)?)\\s*(ml)?", Pattern.CASE_INSENSITIVE);

    /**
     * By the volume in the pack size text ("500ml" before "1L" before "2.5L"), then by the text.
     */
    public static final Ordering<ProductSku> PACK_SIZE_ORDER = Ordering.natural().onResultOf(new Function<ProductSku, Double>() {
        @Override
        public Double apply(ProductSku sku) {
            // find() takes the first number in the text, so "2 x 1L" counts as volume 2.
            Matcher matcher = PACK_VOLUME.matcher(sku.packSize);
            if (!matcher.find()) {
                // Text with no number sorts after every measured pack; such packs are ordered
                // among themselves by the lower-cased text.
                return Double.MAX_VALUE;
            }
            double volume = Double.parseDouble(matcher.group(1).replace(',', '.'));
            // Millilitres are turned into litres, and any other number is taken as litres: "500ml"
            // gives 0.5, "1L" gives 1.0, "2,5L" gives 2.5.
            return matcher.group(2) != null ? volume / 1000 : volume;
        }
    }).compound(Ordering.natural().onResultOf(new Function<ProductSku, String>() {
        @Override
        public String apply(ProductSku sku) {
            // Ties, such as "1L" and "1 l" which both give 1.0, fall back to the lower-cased text;
            // Locale.US keeps the lower-casing the same on every device locale.
            return sku.packSize.toLowerCase(Locale.US);
        }
    }));

    private final String productCode;
    private final String skuId;
    /**
     * Not final, unlike the other fields: setColourId changes it on an existing instance.
     */
    private int colourId;
    private final String skuTitle;
    private final int quantity;
    private final long timeStamp;
    private final String colourGroup;
    private final String packSize;
    private final BigDecimal priceExcVat;
    private final BigDecimal priceIncVat;

    private ProductSku(Builder builder) {
        this.productCode = builder.productCode;
        this.skuId = builder.skuId;
        this.colourId = builder.colourId;
        this.skuTitle = builder.skuTitle;
        this.quantity = builder.quantity;
        this.timeStamp = builder.timeStamp;
        this.colourGroup = builder.colourGroup;
        this.packSize = builder.packSize;
        this.priceExcVat = builder.priceExcVat;
        this.priceIncVat = builder.priceIncVat;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getSkuId() {
        return skuId;
    }

    public int getColourId() {
        return colourId;
    }

    public void setColourId(int colourId) {
        this.colourId = colourId;
    }

    public String getSkuTitle() {
        return skuTitle;
    }

    public int getQuantity() {
        return quantity;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    /**
     * The ready-mixed colour of the pack, or "" for a pack that is tinted to a chosen colour.
     */
    public String getColourGroup() {
        return colourGroup;
    }

    public String getPackSize() {
        return packSize;
    }

    public BigDecimal getPriceExcVat() {
        return priceExcVat;
    }

    public BigDecimal getPriceIncVat() {
        return priceIncVat;
    }

    public boolean hasPackSize() {
        return packSize.length() > 0;
    }

    /**
     * Uses signum() > 0, so the default ZERO and any negative price both count as no price.
     */
    public boolean hasExVatPrice() {
        return priceExcVat.signum() > 0;
    }

    public boolean hasIncVatPrice() {
        return priceIncVat.signum() > 0;
    }

    /**
     * A pack with no ready-mixed colour group is tinted, so a colour must be chosen for it.
     */
    public boolean isTintable() {
        return colourGroup.length() == 0;
    }

    /**
     * Required values are fixed in the constructor; the optional ones are set through chained
     * calls, each returning this.
     */
    public static class Builder {
        private final String productCode;
        private final String skuId;
        private final int colourId;
        private final String skuTitle;
        private final int quantity;
        private final long timeStamp;
        private String colourGroup = "";
        private String packSize = "";
        private BigDecimal priceExcVat = BigDecimal.ZERO;
        private BigDecimal priceIncVat = BigDecimal.ZERO;

        public Builder(String productCode, String skuId, int colourId, String skuTitle, int quantity, long timeStamp) {
            this.productCode = productCode;
            this.skuId = skuId;
            this.colourId = colourId;
            this.skuTitle = skuTitle;
            this.quantity = quantity;
            this.timeStamp = timeStamp;
        }

        /**
         * Null leaves the default "".
         */
        public Builder colourGroup(String colourGroup) {
            if (colourGroup != null) {
                this.colourGroup = colourGroup;
            }
            return this;
        }

        public Builder packSize(String packSize) {
            if (packSize != null) {
                this.packSize = packSize;
            }
            return this;
        }

        public Builder priceExcVat(BigDecimal priceExcVat) {
            if (priceExcVat != null) {
                this.priceExcVat = priceExcVat;
            }
            return this;
        }

        public Builder priceIncVat(BigDecimal priceIncVat) {
            if (priceIncVat != null) {
                this.priceIncVat = priceIncVat;
            }
            return this;
        }

        /**
         * The new instance copies the builder's current values, so later setter calls on the
         * builder do not change it.
         */
        public ProductSku build() {
            return new ProductSku(this);
        }
    }
}
