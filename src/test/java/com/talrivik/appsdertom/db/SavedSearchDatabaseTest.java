package com.talrivik.appsdertom.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talrivik.appsdertom.db.model.SearchParams;
import com.talrivik.appsdertom.model.Advert;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SavedSearchDatabaseTest {

    @Test
    public void savedSearchIsRefusedTwiceAndItsCursorMoves() {
        SavedSearchDatabase db = SavedSearchDatabase.getInstance(RuntimeEnvironment.getApplication());
        SearchParams search = new SearchParams();
        search.sort = "categoryId=9&query=bike";
        assertTrue(db.save(search));
        assertTrue(db.exists(search.sort));
        SearchParams again = new SearchParams();
        again.sort = search.sort;
        assertFalse(db.save(again));

        db.updateSortKey(search.startId, 501L);
        SearchParams stored = db.getSavedSearches().get(0);
        assertEquals(search.startId, stored.startId);
        assertEquals(501L, stored.cursor);
        db.close();
    }

    @Test
    public void favoriteIsKeptApartFromMyAdvertsUntilRemoved() {
        SavedSearchDatabase db = SavedSearchDatabase.getInstance(RuntimeEnvironment.getApplication());
        Advert advert = new Advert();
        advert.id = "42";
        advert.title = "Bike";
        assertTrue(db.addAdvert(AdvertType.FAVORITE_ADVERTS, advert));

        assertTrue(db.contains(AdvertType.FAVORITE_ADVERTS, "42"));
        assertEquals("Bike", db.getAdverts(AdvertType.FAVORITE_ADVERTS).get(0).title);
        assertFalse(db.contains(AdvertType.MY_ADVERTS, "42"));
        for (Advert mine : db.getAdverts(AdvertType.MY_ADVERTS)) {
            assertFalse("42".equals(mine.id));
        }

        assertTrue(db.remove(AdvertType.FAVORITE_ADVERTS, "42"));
        assertFalse(db.contains(AdvertType.FAVORITE_ADVERTS, "42"));
        db.close();
    }
}
