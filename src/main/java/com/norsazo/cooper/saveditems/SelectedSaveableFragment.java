/*
 * Turns a saved item chosen in the saved items list into the detail fragment that displays it, and
 * holds that fragment until an Otto subscriber asks for it. setSaveable picks the fragment by the
 * item's runtime type, logs a view event for it and stores it in a single field;
 * fragmentForSaveable, called by the bus as a producer, returns the stored fragment and clears it.
 * Because setSaveable posts nothing, the fragment reaches a subscriber only when the bus calls the
 * producer, such as when a Fragment subscriber registers.
 */
package com.norsazo.cooper.saveditems;

import android.support.v4.app.Fragment;

import com.norsazo.colour.Colour;
import com.norsazo.colour.ColourDataRepository;
import com.norsazo.colour.ColourScheme;
import com.norsazo.cooper.base.Analytics;
import com.norsazo.cooper.colour.ColourDetailFragment;
import com.norsazo.cooper.colour.ColourSchemeDetailFragment;
import com.norsazo.cooper.infrastructure.saveditems.SavedItemsRepository;
import com.norsazo.cooper.product.ProductDetailsFragment;
import com.norsazo.saveditems.Saveable;
import com.google.common.primitives.Ints;
import com.squareup.otto.Bus;
import com.squareup.otto.Produce;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * When a saveable item is selected in the saved items collection the fragment to represent it is
 * created here and handed out once through the otto bus via {@link #fragmentForSaveable()}.
 */
@Singleton
public class SelectedSaveableFragment
{
    private Analytics analytics;

    /**
     * Pending fragment from the last matched setSaveable call; null once handed out.
     */
    private Fragment fragment;

    private ColourDataRepository colourRepo;

    @Inject
    public SelectedSaveableFragment(Bus bus, Analytics analytics, ColourDataRepository colourRepo)
    {
        // Registering here makes the producer available as soon as the dependency graph creates
        // this single instance.
        bus.register(this);

        this.analytics = analytics;
        this.colourRepo = colourRepo;
    }

    public void setSaveable(Saveable saveable)
    {
        if (saveable == null)
        {
            // dont blow up
            return;
        }

        // Types other than the four below leave any earlier, still unclaimed fragment in place.
        if (saveable instanceof Colour)
        {
            Colour colour = (Colour)saveable;

            analytics.trackEvent(Analytics.EventCategory.VIEW_ITEM
                , "ColourFromSavedItems"
                , Analytics.getLabelForColour(colour)
            );

            fragment = ColourDetailFragment.newInstance(colour.getId());
        }
        else if (saveable instanceof ColourScheme)
        {
            List<Integer> colourIds = ((ColourScheme)saveable).getCoordinatingColourIdsByRow();
            // Ints.toArray unboxes the ids in row order for the arguments bundle; the boxed list
            // is still used to look up the colours for the analytics label.
            int[] coordinatingColourIds = Ints.toArray(colourIds);

            analytics.trackEvent(Analytics.EventCategory.VIEW_ITEM
                , "ColourSchemeFromSavedItems"
                , Analytics.getLabelForColours(colourRepo.getColoursWithIds(colourIds))
            );

            fragment = new ColourSchemeDetailFragment();
            fragment.setArguments(ColourSchemeDetailFragment.createSchemeArgsBundle(coordinatingColourIds));
        }
        else if (saveable instanceof SavedItemsRepository.ColourSelection)
        {
            List<Integer> colourIds = ((SavedItemsRepository.ColourSelection)saveable).colourSelection;
            int[] coordinatingColourIds = Ints.toArray(colourIds);

            analytics.trackEvent(Analytics.EventCategory.VIEW_ITEM
                , "ColourSelectionFromSavedItems"
                , Analytics.getLabelForColours(colourRepo.getColoursWithIds(colourIds))
            );

            fragment = new ColourSchemeDetailFragment();
            // Same fragment class as for a scheme, but built with the colour selection bundle
            // instead.
            fragment.setArguments(ColourSchemeDetailFragment.createColourSelectionArgsBundle(coordinatingColourIds));
        }
        else if (saveable instanceof SavedItemsRepository.ProductWithColour)
        {
            SavedItemsRepository.ProductWithColour productWithColour = (SavedItemsRepository.ProductWithColour) saveable;

            analytics.trackEvent(Analytics.EventCategory.VIEW_ITEM
                , "ProductFromSavedItems"
                , Analytics.getLabelForProduct(productWithColour)
            );

            // The product fragment gets the product code and the id of the colour saved with it.
            fragment = ProductDetailsFragment.newInstance(
                productWithColour.productCode
                , productWithColour.colour.getId()
            );
        }
    }


    // exposes the current selection's fragment to bus subscribers, handing it out only once
    @Produce
    public Fragment fragmentForSaveable()
    {
        Fragment f = fragment;

        // Clearing before returning means a second producer call yields null until another item is
        // selected.
        fragment = null;
        return f;
    }
}
