/*
 * Drives AdvertListActivity under Robolectric against the StandIn rule. It checks paged loading
 * until the server has no more pages, how the first row looks, and opening an advert. It also
 * checks a search-box query that reloads the list under a new title, and saving the current search
 * once, with a second save refused. openList waits for advertAdapter after each build. scrollToEnd
 * brings the footer into view to ask for the next page, and savedSearchCount reads the
 * saved-search badge in the sliding menu.
 */
package com.talrivik.appsdertom.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talrivik.appsdertom.R;
import com.talrivik.appsdertom.StandIn;
import com.talrivik.appsdertom.db.SavedSearchDatabase;
import com.talrivik.appsdertom.db.model.SearchParams;
import com.talrivik.appsdertom.ui.adapter.SlidingMenuAdapter;
import com.talrivik.appsdertom.ui.view.SlidingMenuItemView;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdvertListActivityTest {

	@Rule
	public StandIn standIn = new StandIn();

	/**
	 * The list fills asynchronously, so callers get the activity only once advertAdapter has been
	 * set.
	 */
	private static AdvertListActivity openList(Intent intent) {
		AdvertListActivity activity = Robolectric.buildActivity(AdvertListActivity.class, intent).setup().get();
		StandIn.waitFor(() -> activity.advertAdapter != null);
		return activity;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void scrollToEnd(ListView list) {
		// Selecting the last row brings the footer into view, and idling the main looper for 100
		// ms lets the scroll callbacks and any posted work run.
		list.setSelection(list.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	@Test
	public void listLoadsPageAfterPageUntilTheEndAndOpensAnAdvert() {
		AdvertListActivity activity = openList(new Intent(RuntimeEnvironment.getApplication(), AdvertListActivity.class));
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		// Page 1: the two newest premium adverts first, then five others, newest first.
		assertEquals(7, activity.advertAdapter.getCount());
		View row = activity.advertAdapter.getView(0, null, list);
		assertEquals("Sedan, 2015", text(row, R.id.view_title));
		assertEquals("990,000 rub.", text(row, R.id.view_price));
		assertEquals("Riverton", text(row, R.id.view_city));
		assertNotNull("premium rows are highlighted", row.getBackground());

		// Scrolling to the footer asks for page 2; the next time, page 3 is a 404 and the footer goes.
		scrollToEnd(list);
		// Page 2 adds four adverts, taking the count from 7 to 11.
		StandIn.waitFor(() -> activity.advertAdapter.getCount() == 11);
		scrollToEnd(list);
		// Reads the ListView's own adapter, which also counts the footer row. The count drops to
		// 11 only once page 3 has failed and the footer has been removed.
		StandIn.waitFor(() -> list.getAdapter().getCount() == 11);

		// Row 0 is the newest premium advert; its id and category go to the details screen as
		// extras.
		list.performItemClick(null, 0, 0);
		Intent details = shadowOf(activity).getNextStartedActivity();
		assertEquals("5000112", details.getStringExtra("itemId"));
		assertEquals("11", details.getStringExtra("categoryId"));
	}

	@Test
	public void queryFromTheSearchBoxReloadsTheListUnderItsTitle() {
		AdvertListActivity activity = openList(new Intent(RuntimeEnvironment.getApplication(), AdvertListActivity.class));
		activity.searchMenuItem.expandActionView();
		activity.searchView.setQuery("sed", false);
		// Typing "sed" without submitting fetches two suggestions.
		StandIn.waitFor(() -> activity.searchView.getSuggestionsAdapter().getCount() == 2);

		// Submitting reloads the list; waiting for a non-null advertAdapter means the new results
		// have arrived.
		activity.searchView.setQuery("sedan", true);
		StandIn.waitFor(() -> activity.advertAdapter != null);
		assertEquals("sedan", activity.actionBar.getTitle().toString());
		assertEquals(2, activity.advertAdapter.getCount());
		assertEquals("Sedan, 2015", activity.advertAdapter.getAdvert(0).title);
		assertEquals("Sedan, 2008", activity.advertAdapter.getAdvert(1).title);
	}

	/**
	 * Reads the label of sliding-menu row 1. A hidden label counts as zero saved searches;
	 * otherwise its text is parsed as the count.
	 */
	private static int savedSearchCount(AdvertListActivity activity) {
		TextView label = ((SlidingMenuItemView) SlidingMenuAdapter.getInstance(activity)
				.getView(1, null, new FrameLayout(activity))).getLabelView();
		return label.getVisibility() == View.VISIBLE ? Integer.parseInt(label.getText().toString()) : 0;
	}

	@Test
	public void searchIsSavedOnceAndRefusedTheSecondTime() {
		// The same four extras that the category list passes when a subcategory is picked.
		AdvertListActivity activity = openList(new Intent(RuntimeEnvironment.getApplication(), AdvertListActivity.class)
				.putExtra("parentCategoryId", "1").putExtra("parentCategoryName", "Transport")
				.putExtra("categoryId", "12").putExtra("categoryName", "Motorbikes"));
		int before = savedSearchCount(activity);

		activity.findViewById(R.id.btn_save).performClick();
		assertEquals("Search saved", ShadowToast.getTextOfLatestToast());
		activity.findViewById(R.id.btn_save).performClick();
		assertEquals("This search is already saved", ShadowToast.getTextOfLatestToast());
		// The count grew by exactly one, so the refused second save stored nothing.
		assertEquals(before + 1, savedSearchCount(activity));

		SearchParams saved = SavedSearchDatabase.getInstance(activity).getSavedSearches().get(0);
		// The extras become key=value pairs sorted by key and joined by ';', so categoryId comes
		// before categoryName, and both come before parentCategoryId and parentCategoryName.
		assertEquals("categoryId=12;categoryName=Motorbikes;parentCategoryId=1;parentCategoryName=Transport", saved.queryString);
		assertEquals("Motorbikes", saved.title);
		// The cursor is the id of the first advert shown.
		assertEquals(5000105L, saved.cursor);
	}
}
