/*
 * Checks that an advert added under FAVORITE_ADVERTS can be found and read back there, is absent
 * from MY_ADVERTS both by contains and in the full list, and is gone once removed.
 */
package com.talrivik.appsdertom.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talrivik.appsdertom.model.Advert;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SavedSearchDatabaseTest {

    @Test
    public void favoriteIsKeptApartFromMyAdvertsUntilRemoved() {
        SavedSearchDatabase db = SavedSearchDatabase.getInstance(RuntimeEnvironment.getApplication());
        Advert advert = new Advert();
        advert.id = "42";
        advert.title = "Bike";
        assertTrue(db.addAdvert(AdvertType.FAVORITE_ADVERTS, advert));

        assertTrue(db.contains(AdvertType.FAVORITE_ADVERTS, "42"));
        // get(0) assumes this advert is the only favourite or the first one listed.
        assertEquals("Bike", db.getAdverts(AdvertType.FAVORITE_ADVERTS).get(0).title);
        assertFalse(db.contains(AdvertType.MY_ADVERTS, "42"));
        // Walks the whole MY_ADVERTS list as well as calling contains, so both ways of reading the
        // table must agree that the favourite is not there.
        for (Advert mine : db.getAdverts(AdvertType.MY_ADVERTS)) {
            assertFalse("42".equals(mine.id));
        }

        assertTrue(db.remove(AdvertType.FAVORITE_ADVERTS, "42"));
        assertFalse(db.contains(AdvertType.FAVORITE_ADVERTS, "42"));
        db.close();
    }
}
