/*
 * Contract for a screen that can be refilled with a stockist list, a search location, and whether
 * to show the user's location.
 */
package com.norsazo.cooper.stockist;

import java.util.ArrayList;

public interface SelectStockistFragment {

    void updateStockists(ArrayList<Stockist> stockists, GeoLocation searchLocation, boolean showUserLocation);
}
