package com.norsazo.cooper.visualizer;

/**
 * A view that can be drawn turned by a multiple of 90 degrees, see {@link Rotatables}.
 */
public interface Rotatable {

    /**
     * The angle in degrees as last set. Rotatables animates from this value.
     */
    int getOrientation();

    void setOrientation(int angle);
}
