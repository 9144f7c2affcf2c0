/*
 * Checks the sliding menu that CategoryListActivity's home icon opens. It covers the counts on the
 * saved-search and favourites rows, the stored location's name, and the screen each row and button
 * starts. Setup empties and reseeds the database, resets SlidingMenuAdapter's shared instance and
 * saves a location, all before the activity is built, so the activity starts from that state.
 * After that the test clicks through the rows and buttons, reading each started intent with next.
 */
package com.talrivik.appsdertom.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.talrivik.appsdertom.R;
import com.talrivik.appsdertom.StandIn;
import com.talrivik.appsdertom.db.AdvertType;
import com.talrivik.appsdertom.db.SavedSearchDatabase;
import com.talrivik.appsdertom.db.model.SearchParams;
import com.talrivik.appsdertom.model.Advert;
import com.talrivik.appsdertom.ui.activity.CategoryListActivity;
import com.talrivik.appsdertom.ui.activity.FavoritesActivity;
import com.talrivik.appsdertom.ui.activity.LocationListActivity;
import com.talrivik.appsdertom.ui.activity.NewAdvertActivity;
import com.talrivik.appsdertom.ui.activity.SavedSearchActivity;
import com.talrivik.appsdertom.ui.activity.SettingsActivity;
import com.talrivik.appsdertom.ui.adapter.SlidingMenuAdapter;
import com.talrivik.appsdertom.util.LocationPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SlidingMenuTest {

	@Rule
	public StandIn standIn = new StandIn();

	@Test
	public void theHomeIconOpensTheMenuWithItsCountsAndItsRowsOpenTheSections() {
		// Two favourites kept here, one of them closed on the server since, and one saved search.
		SavedSearchDatabase database = SavedSearchDatabase.getInstance(RuntimeEnvironment.getApplication());
		// Removes favourites and saved searches left by earlier tests, so the counts start from
		// zero.
		for (Advert kept : database.getAdverts(AdvertType.FAVORITE_ADVERTS)) {
			database.remove(AdvertType.FAVORITE_ADVERTS, kept.id);
		}
		for (SearchParams kept : database.getSavedSearches()) {
			database.deleteSavedSearch(kept.id);
		}
		// Two favourites are stored with ids only. The server reports one of them as closed.
		for (String id : new String[] {"5000101", "5000103"}) {
			Advert advert = new Advert();
			advert.id = id;
			database.addAdvert(AdvertType.FAVORITE_ADVERTS, advert);
		}
		SearchParams search = new SearchParams();
		// Only queryString is set. That is enough for the search to count in the menu.
		search.queryString = "categoryId=11&query=sedan";
		database.save(search);
		database.close();
		// Clearing the shared adapter makes the activity build one that counts the rows just
		// written.
		SlidingMenuAdapter.clearInstance();
		LocationPreferences.saveLocation(RuntimeEnvironment.getApplication(), "100", "Central Region",
				"101", "Riverton", true);

		Activity activity = Robolectric.buildActivity(CategoryListActivity.class).setup().get();
		activity.findViewById(R.id.action_bar_icon).performClick();
		ListView rows = (ListView) activity.findViewById(R.id.sliding_menu_list);
		assertTrue(rows.isShown());
		assertEquals("Riverton", ((TextView) activity.findViewById(R.id.location_view)).getText().toString());
		// The saved-search count is right at once, because it comes from the database alone.
		assertEquals("1", label(rows, 1));
		// The favourites count drops to the active one when the server has answered.
		StandIn.waitFor(() -> "1".equals(label(rows, 2)));

		// "Search" is this screen: the menu just closes.
		shadowOf(rows).performItemClick(0);
		assertFalse(rows.isShown());
		// Row 1 opens saved searches, row 2 opens favourites, and the location view opens the
		// picker.
		shadowOf(rows).performItemClick(1);
		assertEquals(SavedSearchActivity.class.getName(), next(activity).getComponent().getClassName());
		shadowOf(rows).performItemClick(2);
		assertEquals(FavoritesActivity.class.getName(), next(activity).getComponent().getClassName());
		activity.findViewById(R.id.location_view).performClick();
		Intent picker = next(activity);
		assertEquals(LocationListActivity.class.getName(), picker.getComponent().getClassName());
		// The picker is told to store the chosen location itself.
		assertTrue(picker.getBooleanExtra("save_location_byitself", false));
		activity.findViewById(R.id.add_advert_btn).performClick();
		assertEquals(NewAdvertActivity.class.getName(), next(activity).getComponent().getClassName());
		activity.findViewById(R.id.settings_btn).performClick();
		assertEquals(SettingsActivity.class.getName(), next(activity).getComponent().getClassName());
		// The settings button also finishes this activity.
		assertTrue(activity.isFinishing());
	}

	private static String label(ListView rows, int position) {
		// Builds a fresh row from the adapter on every call instead of reading the on-screen
		// child, so it reflects the adapter's current count before the list redraws.
		SlidingMenuItemView row = (SlidingMenuItemView) rows.getAdapter().getView(position, null, rows);
		return row.getLabelView().getText().toString();
	}

	private static Intent next(Activity activity) {
		// Each call consumes the next started intent, so successive calls return successive
		// starts, or null once none are left.
		return shadowOf(activity).getNextStartedActivity();
	}
}
