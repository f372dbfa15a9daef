/*
 * Loads the collection tree from collections.json on the first request and caches it, then
 * resolves names against it with a depth-first search. A name containing semicolons is split into
 * parts and each part is resolved on its own. The results are wrapped in a new collection named by
 * the full string, and any name not found resolves to Collection.NONE.
 */
package com.norsazo.colour.collection;

import com.norsazo.base.JsonFileAccess;
import com.google.common.base.Preconditions;
import com.google.common.base.Stopwatch;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Lazily loads colour collections and finds them by name.
 * 
 */
@Singleton
public class CollectionsRepository {
    private static final String TAG = "CollectionsRepository";

    private final JsonFileAccess json;
	private List<Collection> collections;

    @Inject
    public CollectionsRepository(JsonFileAccess json) {
        this.json = json;
    }

    public List<Collection> getCollections() {
		// Loading happens on the first call; a failed load caches the empty list, so later calls
		// do not retry it.
		if (collections == null) {
            try {
				Stopwatch stopwatch = Stopwatch.createStarted();

                collections = json.readOptionalJson("collections.json",
						new TypeToken<List<Collection>>() {});

				java.util.logging.Logger.getLogger("cooper").info(
						"Took " + stopwatch + " to load collections.");
            } catch (IOException e) {
                Logger.getLogger(TAG).log(Level.WARNING, "Couldn't load collections. Using empty collections.", e);
				collections = ImmutableList.of();
			}
		}
		return collections;
	}

    /**
     * Checks each collection's own name before descending into its children and returns the first
     * match in list order. A child search that finds nothing yields NONE, whose null name fails
     * the equals check, so the loop moves on to the next sibling.
     */
    private Collection findCollectionWithName(String name, List<Collection> subCollections) {
        Preconditions.checkNotNull(name);

        for (Collection c : subCollections) {
            if (name.equals(c.getName())) {
                return c;
            }

            if (c.getType() == Collection.CollectionType.PARENT) {
                Collection sub = findCollectionWithName(name, c.getSubCollections());

                if (name.equals(sub.getName())) {
                    return sub;
                }
            }
        }

        return Collection.NONE;
    }

    public Collection findCollectionWithName(String name) {
        String[] names = name.split(";");

        // For example, "reds;blues" splits into two names and builds a pseudo collection named
        // "reds;blues" whose two children are the matches, or NONE for any part not found.
        return names.length == 1 ? findCollectionWithName(name, getCollections()) : providePseudoCollectionForCollectionNames(name, names);
    }

    private Collection providePseudoCollectionForCollectionNames(String name, String[] names) {
        List<Collection> subCollections = Lists.newArrayList();

        for (String subName : names) {
            subCollections.add(findCollectionWithName(subName));
        }

        return new Collection(name, subCollections);
    }
}
