package com.norsazo.cooper.colour.chooser;

import com.norsazo.colour.collection.Collection;

/**
 * Receives the taps made in the sections of the colour chooser.
 */
public interface ChooseColourSectionListener {

    /**
     * The browse button uses this when there is only one main palette.
     */
    void onBrowsePalette();

    void onPickColour();

    void onConnectCapsure();

    void onSearch();

    void onPalettePickedWithId(String paletteId);

    void onCollectionPicked(Collection collection);

    /**
     * This receives a colour id for the colour repository.
     */
    void onColourPickedWithId(int colourId);
}
