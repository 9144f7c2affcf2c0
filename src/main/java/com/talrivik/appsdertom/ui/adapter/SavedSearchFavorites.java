/*
 * A lazily created singleton holding a set of saved-search ids. setUpdatedIds replaces the whole
 * set, markViewed drops one id, and getUpdatedIds returns the set itself, not a copy.
 */
package com.talrivik.appsdertom.ui.adapter;

import java.util.HashSet;
import java.util.Set;

/**
 * Ids (SearchParams.id) of the saved searches that have new adverts not yet viewed. Set by
 * UpdateResultReceiver and read by the saved-search list, all on the main thread.
 */
public class SavedSearchFavorites {

    private static SavedSearchFavorites instance;

    private final Set<Long> updatedIds = new HashSet<Long>();

    public static SavedSearchFavorites getInstance() {
        // Created on first use, with no lock.
        if (instance == null) {
            instance = new SavedSearchFavorites();
        }
        return instance;
    }

    /**
     * The live set, so callers may remove ids from it.
     */
    public Set<Long> getUpdatedIds() {
        return updatedIds;
    }

    /**
     * The service reports every updated search on each run, so the ids replace the old ones.
     */
    public void setUpdatedIds(long[] ids) {
        updatedIds.clear();
        for (long id : ids) {
            // Duplicate ids collapse into one entry; an empty array leaves the set empty.
            updatedIds.add(id);
        }
    }

    public void markViewed(long id) {
        // The id is boxed to Long for the lookup; an id not in the set is ignored.
        updatedIds.remove(id);
    }
}
