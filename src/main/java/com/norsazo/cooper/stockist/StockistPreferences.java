/*
 * Stores the selected product range id under one key in the injected SharedPreferences, and
 * reports whether one is set.
 */
package com.norsazo.cooper.stockist;

import android.content.SharedPreferences;

import javax.inject.Inject;
import javax.inject.Named;

public final class StockistPreferences {
    private static final String SELECTED_PRODUCT_RANGE = "com.norsazo.cooper.SELECTED_PRODUCT_RANGE";

    private SharedPreferences sharedPreferences;

    @Inject
    public StockistPreferences(@Named("Default") SharedPreferences sharedPreferences) {
        this.sharedPreferences = sharedPreferences;
    }

    public boolean setSelectedProductRange(String productRangeId) {
        // Writes only a non-null id that differs from the stored one, and returns whether it
        // wrote. For example, with "a" stored, "a" or null returns false, while "b" is stored and
        // returns true. apply writes asynchronously, but later reads see the new value at once.
        if ((!isProductRangeSelected() && productRangeId != null)
                || (isProductRangeSelected() && productRangeId != null
                        && !getSelectedProductRange().equals(productRangeId))) {
            sharedPreferences.edit().putString(SELECTED_PRODUCT_RANGE, productRangeId).apply();
            return true;
        }
        return false;
    }

    public boolean isProductRangeSelected() {
        return sharedPreferences.contains(SELECTED_PRODUCT_RANGE);
    }

    public String getSelectedProductRange() {
        // Returns an empty string when nothing is selected.
        return sharedPreferences.getString(SELECTED_PRODUCT_RANGE, "");
    }
}
