/*
 * Chooses which screen opens a collection, based on the collection's type, and logs the choice.
 */
package com.norsazo.cooper.colour.collection;

import android.support.v4.app.Fragment;

import com.norsazo.colour.collection.Collection;
import com.norsazo.cooper.base.Analytics;

public class SmallCollections {

    private SmallCollections() {}

    /**
     * Create a new instance of the fragment to display a given Collection
     */
    public static Fragment fragmentForCollection(Collection collection, Analytics analytics) {

        // PARENT collections open a list of their sub-collections and LEAF collections open the
        // chip grid, each logged under its own action name. Any other type returns null and logs
        // nothing.
        switch (collection.getType()) {
            case PARENT:
                analytics.trackEvent(Analytics.EventCategory.VIEW_ITEM, "CollectionList",
                        Analytics.getLabelForCollection(collection));
                return SmallCollectionListFragment.newInstance(collection.getName());
            case LEAF:
                analytics.trackEvent(Analytics.EventCategory.VIEW_ITEM, "Collection",
                        Analytics.getLabelForCollection(collection));
                return SmallCollectionFragment.newInstance(collection.getName());
            default:
                return null;
        }

    }
}
