/*
 * Maps a product code to availability groups and then to palette ids, and maps its colour
 * availability to the fragment for picking a colour. The methods chain in order:
 * getColourAvailability, then getAvailablePaletteIds, then shouldShowPaletteSelection to decide
 * whether a chooser is needed, then fragmentForPickingColour. For HIGH availability with no chosen
 * palette, that last step needs exactly one available id.
 */
package com.norsazo.cooper.product;

import android.support.v4.app.Fragment;

import com.norsazo.colour.ColourDataRepository;
import com.norsazo.colour.collection.CollectionsRepository;
import com.norsazo.cooper.base.Analytics;
import com.norsazo.cooper.colour.ColourListFragment;
import com.norsazo.cooper.colour.ColourPaletteFragment;
import com.norsazo.cooper.colour.collection.SmallCollections;
import com.norsazo.product.Product;
import com.norsazo.product.ProductRepository;
import com.norsazo.product.ProductRepository.ProductColourAvailability;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import dagger.Lazy;

import java.util.List;
import java.util.Set;

import javax.inject.Inject;

/**
 * Decides which palettes are available for a product and which fragment to show for picking its colour.
 */
public class ColourPickerHelper {
    private final ProductRepository productRepository;
    private final ColourDataRepository colourRepository;
    private final Lazy<CollectionsRepository> collectionsRepository;
    private final Analytics analytics;

    @Inject
    public ColourPickerHelper(
            ProductRepository productRepository, ColourDataRepository colourRepository, Lazy<CollectionsRepository> collectionsRepository,
            Analytics analytics) {
        this.productRepository = productRepository;
        this.colourRepository = colourRepository;
        this.collectionsRepository = collectionsRepository;
        this.analytics = analytics;
    }

    /**
     * An empty paletteIds array means no restriction, so every available id is returned in set
     * order. Otherwise only the requested ids that are available come back, in request order. For
     * example, a request of [A, B, C] with {C, A} available gives [A, C].
     */
    public List<String> getAvailablePaletteIds(String[] paletteIds, Product product) {
        Set<String> availabilityGroups = productRepository.getAvailabilityGroupsForProductCode(product.getProductCode());
        Set<String> availablePaletteIds = colourRepository.getPaletteIdsContainingAvailabilityGroups(availabilityGroups);

        if (paletteIds.length == 0) {
            return Lists.newArrayList(availablePaletteIds);
        } else {
            List<String> intersection = Lists.newArrayList();

            for (String paletteId : paletteIds) {
                if (availablePaletteIds.contains(paletteId)) {
                    intersection.add(paletteId);
                }
            }

            return intersection;
        }
    }

    /**
     * Returns true only for HIGH availability with two or more palettes; a single palette, no
     * palettes, or LOW or COLLECTION availability needs no choice.
     */
    public boolean shouldShowPaletteSelection(ProductColourAvailability productColourAvailability, List<String> availablePaletteIds) {
        return productColourAvailability == ProductColourAvailability.HIGH && availablePaletteIds.size() > 1;
    }

    public Fragment fragmentForPickingColour(
            String paletteId,
            Product product,
            ProductColourAvailability productColourAvailability,
            List<String> availablePaletteIds) {
        switch (productColourAvailability) {
            case LOW:
                return ColourListFragment.newInstance(product.getProductCode());

            case HIGH:
                // With no palette given, getOnlyElement takes the single available id. It throws
                // NoSuchElementException when the list is empty and IllegalArgumentException when
                // it holds several ids.
                String paletteIdToUse = paletteId == null ? Iterables.getOnlyElement(availablePaletteIds) : paletteId;
                return ColourPaletteFragment.newInstance(paletteIdToUse, product.getProductCode());

            case COLLECTION:
                String collectionName = productRepository.getAvailabilityCollectionNameForProductCode(product.getProductCode());
                // The collections repository is first resolved on this path, through the Lazy
                // handle.
                com.norsazo.colour.collection.Collection collection =
                        collectionsRepository.get().findCollectionWithName(collectionName);
                return SmallCollections.fragmentForCollection(collection, analytics);

            default:
                // This is reached only by an enum constant that has no case above.
                throw new AssertionError("Unhandled ProductColourAvailability");
        }
    }

    public ProductColourAvailability getColourAvailability(Product product) {
        return productRepository.getColourAvailabilityForProductCode(product.getProductCode());
    }
}
