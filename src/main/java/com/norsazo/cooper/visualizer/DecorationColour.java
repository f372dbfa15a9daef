/*
 * Holds a colour id with a dark-mode flag and a changeable flag saying whether the colour is used
 * for decoration, and builds lists of these from parallel lists.
 */
package com.norsazo.cooper.visualizer;

import com.norsazo.colour.Colour;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.List;

/**
 * Wrapper around colour IDs.
 */
public class DecorationColour {
    public final int colourId;
    public final boolean darkModeEnabled;
    /**
     * The only field that can change after construction, through setUsedForDecoration.
     */
    private boolean usedForDecoration;

    /**
     * Zips three parallel lists by index; unequal sizes throw IllegalArgumentException before any
     * element is built, and empty lists give an empty result.
     */
    public static List<DecorationColour> listFrom(List<Integer> colourIds, List<Boolean> darkModeFlags, List<Boolean> usedForDecorationFlags) {
        Preconditions.checkArgument(colourIds.size() == darkModeFlags.size() && colourIds.size() == usedForDecorationFlags.size(),
                "Lists of colour IDs, dark mode states and used for decoration states should be the same size");

        List<DecorationColour> decorationColours = Lists.newArrayList();
        for (int i = 0; i < colourIds.size(); ++i) {
            decorationColours.add(new DecorationColour(colourIds.get(i), darkModeFlags.get(i), usedForDecorationFlags.get(i)));
        }

        return decorationColours;
    }

    /**
     * Colours made with this constructor count as used for decoration.
     */
    public DecorationColour(int colourId, boolean darkModeEnabled) {
        this( colourId, darkModeEnabled,true );
    }

    public DecorationColour(int colourId, boolean darkModeEnabled,boolean usedForDecoration) {
        this.colourId = colourId;
        this.darkModeEnabled = darkModeEnabled;
        this.usedForDecoration = usedForDecoration;
    }

    public int getColourId() {
        return colourId;
    }

    public boolean isDarkModeEnabled() {
        return darkModeEnabled;
    }

    public boolean isUsedForDecoration() {
        return usedForDecoration;
    }

    public void setUsedForDecoration(Boolean used) {
        usedForDecoration = used;
    }

    /**
     * Empty means the id equals that of Colour.NONE; the two flags are not consulted.
     */
    public boolean isEmpty() {
        return getColourId() == Colour.NONE.getId();
    }
}
