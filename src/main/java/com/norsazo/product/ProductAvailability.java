package com.norsazo.product;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSetMultimap;

/**
 * Which products each availability group holds, and each product's colour availability (HIGH,
 * LOW, NONE or the name of a colour collection).
 */
public class ProductAvailability {

    /**
     * One product code can sit in several groups, and a group lists each code once. Both maps are
     * immutable, so the getters hand them out directly.
     */
    private final ImmutableSetMultimap<String, String> availabilityGroups;
    private final ImmutableMap<String, String> colourAvailability;

    /**
     * @param availabilityGroups group name to product codes
     * @param colourAvailability product code to colour availability
     */
    public ProductAvailability(ImmutableSetMultimap<String, String> availabilityGroups,
                               ImmutableMap<String, String> colourAvailability) {
        this.availabilityGroups = availabilityGroups;
        this.colourAvailability = colourAvailability;
    }

    public ImmutableSetMultimap<String, String> getAvailabilityGroups() {
        return availabilityGroups;
    }

    public ImmutableMap<String, String> getColourAvailability() {
        return colourAvailability;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("availabilityGroups", availabilityGroups)
                .add("colourAvailability", colourAvailability)
                .toString();
    }
}
