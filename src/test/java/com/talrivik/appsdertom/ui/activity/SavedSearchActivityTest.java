/*
 * Covers saved searches end to end. save writes a SearchParams row the way the advert list's save
 * button does. The tests then open SavedSearchActivity to check how a row renders, the intent a
 * row click starts, and how AdvertListActivity moves the search's cursor once its first page
 * loads. The second test checks which rows show the update marker after a connectivity broadcast
 * runs UpdateSavedSearchService. cursor reads values back from the database, position maps a
 * saved-search id to a row through getItemId, and marker reads the indicator on the row's
 * on-screen child.
 */
package com.talrivik.appsdertom.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talrivik.appsdertom.R;
import com.talrivik.appsdertom.StandIn;
import com.talrivik.appsdertom.db.SavedSearchDatabase;
import com.talrivik.appsdertom.db.model.SearchParams;
import com.talrivik.appsdertom.service.UpdateSavedSearchService;
import com.talrivik.appsdertom.ui.adapter.SlidingMenuAdapter;
import com.talrivik.appsdertom.ui.view.SlidingMenuItemView;
import com.talrivik.appsdertom.util.SearchParamsUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SavedSearchActivityTest {

	@Rule
	public StandIn standIn = new StandIn();

	private final Application app = RuntimeEnvironment.getApplication();

	/** Saves the search as the advert list's save button does, with its title, description and cursor. */
	private long save(Bundle extras, String title, String description, long cursor) {
		// queryString is the bundle serialised by SearchParamsUtils. humanReadable is copied from
		// the bundle and is null when cars(null) is used.
		SearchParams search = new SearchParams();
		search.queryString = SearchParamsUtils.bundleToString(extras);
		search.title = title;
		search.humanReadable = extras.getString("humanReadableDesc");
		search.description = description;
		search.cursor = cursor;
		SavedSearchDatabase database = SavedSearchDatabase.getInstance(app);
		// save must return true and must set search.id, which callers later match against the
		// list's item ids.
		assertTrue(database.save(search));
		database.close();
		return search.id;
	}

	/**
	 * Extras for Transport, Cars in Riverton, with metro. humanReadableDesc may be null.
	 */
	private static Bundle cars(String humanReadableDesc) {
		Bundle extras = new Bundle();
		extras.putString("parentCategoryId", "1");
		extras.putString("parentCategoryName", "Transport");
		extras.putString("categoryId", "11");
		extras.putString("categoryName", "Cars");
		extras.putString("locationId", "101");
		extras.putString("locationName", "Riverton");
		extras.putBoolean("locationHasMetro", true);
		extras.putString("humanReadableDesc", humanReadableDesc);
		return extras;
	}

	@Test
	public void aSavedSearchRunsAgainInTheAdvertListWithItsFiltersAndMovesItsCursor() {
		Bundle extras = cars("Sedan");
		extras.putString("params[188]", "1001");
		// The cursor starts at 5000101, so a later value of 5000112 shows that the list moved it.
		long id = save(extras, "Cars", "Riverton, Sedan", 5000101);

		SavedSearchActivity activity = Robolectric.buildActivity(SavedSearchActivity.class).setup().get();
		ListView list = activity.getListView();
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Cars", ((TextView) row.findViewById(R.id.view_title)).getText().toString());
		assertEquals("Riverton, Sedan", ((TextView) row.findViewById(R.id.view_description)).getText().toString());
		// The date column must show the current day in dd.MM.yyyy, so a run that crosses midnight
		// can fail here.
		assertEquals(new SimpleDateFormat("dd.MM.yyyy").format(new Date()),
				((TextView) row.findViewById(R.id.view_date)).getText().toString());
		shadowOf(list).performItemClick(0);

		// The click must start AdvertListActivity with every saved extra restored, plus
		// saved_search_id.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(AdvertListActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("1001", started.getStringExtra("params[188]"));
		assertEquals("101", started.getStringExtra("locationId"));
		assertTrue(started.getBooleanExtra("locationHasMetro", false));
		assertEquals("Sedan", started.getStringExtra("humanReadableDesc"));
		assertEquals(id, started.getLongExtra("saved_search_id", 0));

		// The first page (premium 5000112 first) moves the search's cursor.
		Robolectric.buildActivity(AdvertListActivity.class, started).setup();
		// cursor opens and closes the database on each poll, so it sees the write made by the
		// list.
		StandIn.waitFor(() -> cursor(id) == 5000112);
	}

	@Test
	public void aConnectivityBroadcastFindsTheNewerAdvertAndMarksItsSearch() throws Exception {
		// Both searches start at cursor 5000112. The added advert is in category 11 and location
		// 101, which matches the Cars search but not category 31.
		long cars = save(cars(null), "Cars", "Riverton", 5000112);
		Bundle jobs = new Bundle();
		jobs.putString("categoryId", "31");
		long vacancies = save(jobs, "Vacancies", null, 5000112);
		standIn.server.addAdvert(new JSONObject().put("categoryId", "11").put("locationId", "101")
				.put("title", "Wagon, 2020").put("price", 700000).put("name", "Oleg"));

		SavedSearchActivity activity = Robolectric.buildActivity(SavedSearchActivity.class).setup().get();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Idling the main looper delivers the broadcast, and its receiver must start
		// UpdateSavedSearchService.
		shadowOf(Looper.getMainLooper()).idle();
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(UpdateSavedSearchService.class.getName(), service.getComponent().getClassName());
		// handleIntent runs the service's work synchronously. The second idle then delivers
		// whatever it posted to the main thread.
		Robolectric.buildIntentService(UpdateSavedSearchService.class, service).create().handleIntent();
		shadowOf(Looper.getMainLooper()).idle();

		ListView list = activity.getListView();
		assertEquals(View.VISIBLE, marker(list, position(list, cars)));
		assertEquals(View.GONE, marker(list, position(list, vacancies)));
		ListView menu = (ListView) activity.findViewById(R.id.sliding_menu_list);
		// Row 1 of the sliding menu is the saved-searches entry, and its flag must show once any
		// search has updates.
		SlidingMenuItemView row = (SlidingMenuItemView) SlidingMenuAdapter.getInstance(activity).getView(1, null, menu);
		assertEquals(View.VISIBLE, row.getFlagView().getVisibility());
	}

	private long cursor(long id) {
		SavedSearchDatabase database = SavedSearchDatabase.getInstance(app);
		try {
			for (SearchParams search : database.getSavedSearches()) {
				// Returns -1 when no saved search has the id. The finally block closes the
				// database even if reading throws.
				if (search.id == id) return search.cursor;
			}
			return -1;
		} finally {
			database.close();
		}
	}

	private static int position(ListView list, long id) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Matches the adapter's item id, which must equal the saved search's id.
			if (list.getAdapter().getItemId(i) == id) return i;
		}
		throw new AssertionError("no saved search " + id);
	}

	/** The marker on the row the list shows. */
	private static int marker(ListView list, int position) {
		// getChildAt takes an index among the laid-out children, hence the subtraction of the
		// first visible position. A row off screen yields null and a NullPointerException.
		return list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.updates_indicator).getVisibility();
	}
}
