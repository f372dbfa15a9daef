package com.norsazo.cooper.infrastructure.saveditems;

import com.norsazo.colour.Colour;
import com.norsazo.colour.ColourDataRepository;
import com.norsazo.colour.ColourScheme;
import com.norsazo.saveditems.Saveable;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.LinkedHashSet;
import java.util.List;

public final class Saveables {
    private Saveables() { }

    /**
     * Get all colours saved in the passed list of saveables.
     *
     * @param saveables                 the list of saveables
     * @param colourDataRepository      a reference to the colour repo (for loading colour schemes and colour selections)
     * @return                          a list of unique colours or empty
     */
    public static List<Colour> getAllSavedColours(
            List<Saveable> saveables, ColourDataRepository colourDataRepository) {
        LinkedHashSet<Colour> result = Sets.newLinkedHashSet();
        for (Saveable saveable : saveables) {
            if (saveable instanceof Colour) {
                result.add((Colour)saveable);
            } else if (saveable instanceof ColourScheme) {
                result.addAll(colourDataRepository.getColoursWithIds(((ColourScheme)saveable).getCoordinatingColourIdsByRow()));
            } else if (saveable instanceof SavedItemsRepository.ColourSelection) {
                result.addAll(colourDataRepository.getColoursWithIds(((SavedItemsRepository.ColourSelection)saveable).colourSelection));
            } else if (saveable instanceof SavedItemsRepository.ProductWithColour) {
                SavedItemsRepository.ProductWithColour productWithColour = (SavedItemsRepository.ProductWithColour)saveable;
                // Colour.NONE marks a product saved without a colour and is left out.
                if (productWithColour.colour != Colour.NONE) {
                    result.add(productWithColour.colour);
                }
            } else if (saveable instanceof SavedItemsRepository.Visualization) {
                result.addAll(colourDataRepository.getColoursWithIds(((SavedItemsRepository.Visualization)saveable).getColourIds()));
                // A visualization's empty chips are saved as Colour.NONE and are left out.
                result.remove(Colour.NONE);
            }
        }
        return Lists.newArrayList(result);
    }
}
