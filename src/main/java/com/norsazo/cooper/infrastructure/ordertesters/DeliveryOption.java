/*
 * Prices a delivery option by splitting an order's units into deliveries and charging a fixed
 * price per delivery. The per-delivery price and unit count are read once from a PriceRepository
 * in the constructor and kept for the life of the instance. Equality and hashing cover the display
 * text, the capped flag and both loaded values, not the lookup key.
 */
package com.norsazo.cooper.infrastructure.ordertesters;

import com.google.common.base.Objects;

import java.math.BigDecimal;

/**
 * Class for deciding prices of orders.
 */
public class DeliveryOption {

    public final String name;
    public final boolean capped;

    private final BigDecimal pricePerDelivery;
    private final int unitsPerDelivery;

    /**
     * The key only selects which price-list entries to read and is not stored; text becomes the
     * public name.
     */
    public DeliveryOption(PriceRepository prices, String key, String text, boolean capped) {
        this.name = text;
        this.capped = capped;

        this.pricePerDelivery = prices.getPriceForDeliveryOption(key);
        this.unitsPerDelivery = prices.getUnitsPerDeliveryOption(key);
    }

    /**
     * Returns zero for no units; otherwise the number of deliveries times the price per delivery.
     */
    public BigDecimal getPrice(int units) {
        if (units == 0) {
            return BigDecimal.ZERO;
        }

        BigDecimal deliveries = BigDecimal.ONE;
        // A units-per-delivery of zero or less, such as the 0 PriceRepository returns when the
        // quantity entry is missing, leaves a single delivery for any unit count.
        if (unitsPerDelivery > 0) {
            // Integer ceiling division: 7 units at 3 per delivery gives (6 / 3) + 1 = 3
            // deliveries, and 6 units gives (5 / 3) + 1 = 2.
            deliveries = new BigDecimal(((units - 1) / unitsPerDelivery) + 1);
        }

        return deliveries.multiply(pricePerDelivery);
    }

    /**
     * Requires the exact same class, so a subclass instance never equals a DeliveryOption;
     * BigDecimal equality also compares scale, so prices of 5.0 and 5.00 make two options unequal.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (obj.getClass() != getClass()) {
            return false;
        }
        DeliveryOption rhs = (DeliveryOption) obj;
        return Objects.equal(this.name, rhs.name)
                && Objects.equal(this.capped, rhs.capped)
                && Objects.equal(this.pricePerDelivery, rhs.pricePerDelivery)
                && Objects.equal(this.unitsPerDelivery, rhs.unitsPerDelivery);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(name, capped, pricePerDelivery, unitsPerDelivery);
    }
}
