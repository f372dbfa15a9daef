/*
 * Keeps a list of surfaces measured in metres and works out their area and the amount of paint
 * needed, converted to the units chosen at construction. The list changes only through addSurface,
 * removeSurface or clearSurfaces, and each of these notifies the optional listener. Surface
 * numbers come from a static counter shared by all calculators.
 */
package com.norsazo.cooper.paintcalculator;

import com.norsazo.colour.Colour;
import com.norsazo.product.Product;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PaintCalculator {

    public static interface PaintCalculatorListener {
        void onSurfacesChanged();
    }

    public enum UnitType {
        METRIC, IMPERIAL
    }

    public static class Surface {
        /**
         * A zero-sized surface with index 0; addSurface is what gives a surface its number.
         */
        public static final Surface EMPTY = new Surface();

        private int index = 0;
        public double width = 0;
        public double height = 0;
        private Surface() {}
        public Surface(double width, double height) {
            this.width = width;
            this.height = height;
        }

        public int getIndex() {
            return index;
        }
    }

    private static final double SQ_FEET_PER_SQ_METRE = 10.7639104;
    /**
     * Static, so numbering carries on across calculator instances until clearSurfaces resets it to
     * 1.
     */
    private static int nextSurfaceIndex = 1;

    private static void resetSurfaceIndex() {
        nextSurfaceIndex = 1;
    }

    private static int getNextSurfaceIndex() {
        return nextSurfaceIndex++;
    }

    public Product product;
    public Colour colour;
    private ArrayList<Surface> surfaces = Lists.newArrayList();
    private PaintCalculatorListener listener = null;

    private double areaConversion;
    private double coverageRate;
    private double volumeQuantityFactor;

    public PaintCalculator(UnitType unitType, double coverageRate, double unitFactor) {
        // Areas are worked out in square metres and multiplied by this factor on output, so
        // imperial callers get square feet.
        areaConversion = (unitType == UnitType.METRIC) ? 1 : SQ_FEET_PER_SQ_METRE;
        this.coverageRate = coverageRate;
        this.volumeQuantityFactor = unitFactor;
    }

    public void setListener(PaintCalculatorListener listener) {
        this.listener = listener;
        // Notifies at once so the new listener shows the current state; passing null notifies no
        // one.
        notifySurfacesChanged();
    }

    private void notifySurfacesChanged() {
        if (listener != null) {
            listener.onSurfacesChanged();
        }
    }

    public void clearSurfaces() {
        surfaces.clear();
        resetSurfaceIndex();
        notifySurfacesChanged();
    }

    public void addSurface(Surface s) {
        // The same object added twice appears twice and keeps the later index.
        s.index = getNextSurfaceIndex();
        surfaces.add(s);
        notifySurfacesChanged();
    }

    public void removeSurface(Surface s) {
        // Surface does not override equals, so this removes the first entry that is this exact
        // object.
        surfaces.remove(s);
        notifySurfacesChanged();
    }

    public List<Surface> getSurfaces() {
        return Collections.unmodifiableList(surfaces);
    }

    private double metricAreaOfSurface(Surface surface) {
        return surface.width * surface.height;
    }

    public double getAreaOfSurface(Surface surface) {
        return metricAreaOfSurface(surface) * areaConversion;
    }

    private double metricTotalArea() {
        double total = 0;
        for (Surface surface : surfaces) {
            total += metricAreaOfSurface(surface);
        }
        return total;
    }

    public double getTotalArea() {
        return metricTotalArea() * areaConversion;
    }

    public double getMetricPaintQuantity() {
        // Uses square metres whatever the display unit: 4x3 plus 5x2.5 gives 24.5, divided by a
        // coverage rate of 10 gives 2.45; a zero rate gives Infinity, or NaN when the area is also
        // zero.
        return metricTotalArea() / coverageRate;
    }

    public double getPaintQuantity() {
        return getMetricPaintQuantity() * volumeQuantityFactor;
    }

}
