/*
 * Drives LocationListActivity, the location picker, against the StandIn rule. The caller's extras
 * decide how a choice ends. By default a city is returned as the activity's result. With
 * save_location_byitself the choice is written to the default preferences and CategoryListActivity
 * is opened. The tests also cover search by name, with each match's region or an empty-view
 * message, and the "find me" menu item, which waits for a fix and then offers the nearest city.
 * start fixes the component of the given intent, and tapAndWait descends a level and waits for it
 * to load.
 */
package com.talrivik.appsdertom.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.talrivik.appsdertom.R;
import com.talrivik.appsdertom.StandIn;
import com.talrivik.appsdertom.model.LocationNode;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LocationListActivityTest {

	@Rule
	public StandIn standIn = new StandIn();

	/** Starts the picker with the caller's extras and waits for the top locations. */
	private LocationListActivity start(Intent intent) {
		// setClass lets callers build a bare intent holding only their extras.
		LocationListActivity activity = Robolectric.buildActivity(LocationListActivity.class,
				intent.setClass(RuntimeEnvironment.getApplication(), LocationListActivity.class)).setup().get();
		StandIn.waitFor(() -> activity.getListAdapter() != null && activity.getListAdapter().getCount() > 0);
		return activity;
	}

	/** Taps a row and waits until the list holds the given location at the given row. */
	private static void tapAndWait(LocationListActivity activity, int row, int at, String id) {
		shadowOf(activity.getListView()).performItemClick(row);
		// Checking both the row count and the id at a given row tells the new level apart from the
		// old one, which may have as many rows.
		StandIn.waitFor(() -> activity.getListAdapter().getCount() > at
				&& id.equals(((LocationNode) activity.getListAdapter().getItem(at)).id));
	}

	@Test
	public void aCityInsideARegionIsReturnedToTheCaller() {
		// As the filter screen starts it: highlight on, nothing chosen yet.
		LocationListActivity activity = start(new Intent().putExtra("locationHighlight", true));
		// The top level has four rows.
		assertEquals(4, activity.getListAdapter().getCount());
		// Tapping row 1 opens Central Region, whose row 1 then holds Riverton, 101.
		tapAndWait(activity, 1, 1, "101");
		assertTrue(activity.getListView().isShown());

		// A city row ends the picker with a result instead of opening another level.
		shadowOf(activity.getListView()).performItemClick(1);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals("100", result.getStringExtra("parentLocationId"));
		assertEquals("Central Region", result.getStringExtra("parentLocationName"));
		assertEquals("101", result.getStringExtra("locationId"));
		assertEquals("Riverton", result.getStringExtra("locationName"));
		assertTrue(result.getBooleanExtra("locationHasMetro", false));
	}

	@Test
	public void aSearchByNameListsTheMatchesWithTheirRegionsOrSaysNothingWasFound() {
		LocationListActivity activity = start(new Intent());
		activity.searchView.setText("side");
		// hasFilteredItems separates search results from the top level, and the count of 2 means
		// both matches for "side" have arrived.
		StandIn.waitFor(() -> activity.locationAdapter.hasFilteredItems() && activity.getListAdapter().getCount() == 2);
		// Lets the list lay out its rows so that getChildAt returns them.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = activity.getListView();
		assertEquals("Hillside", ((TextView) list.getChildAt(0).findViewById(R.id.first_line_text)).getText().toString());
		assertEquals("Central Region", ((TextView) list.getChildAt(0).findViewById(R.id.second_line_text)).getText().toString());
		assertEquals("Lakeside", ((TextView) list.getChildAt(1).findViewById(R.id.first_line_text)).getText().toString());
		assertEquals("Northern Region", ((TextView) list.getChildAt(1).findViewById(R.id.second_line_text)).getText().toString());

		activity.searchView.setText("nowhere");
		StandIn.waitFor(() -> activity.getListAdapter().getCount() == 0);
		// With no matches, the list shows its empty view, and that text names the query.
		assertTrue(((TextView) list.getEmptyView()).getText().toString().contains("nowhere"));
	}

	@Test
	public void fromTheSlidingMenuTheChoiceIsSavedAndTheCategoriesOpen() {
		// As the sliding menu's location label starts it (ActionBarNavigator.onLocationClick).
		LocationListActivity activity = start(new Intent().putExtra("save_location_byitself", true));
		assertNotNull(activity.actionBar.getSlidingMenu());
		// Tapping row 2 opens Northern Region, whose row 1 then holds 201.
		tapAndWait(activity, 2, 1, "201");
		// Row 0 inside a region: "does not matter", the region itself.
		shadowOf(activity.getListView()).performItemClick(0);

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		assertEquals("200", preferences.getString("parentLocationId", null));
		assertEquals("Northern Region", preferences.getString("parentLocationName", null));
		// Choosing the region itself stores no locationId and a false metro flag.
		assertNull(preferences.getString("locationId", null));
		assertFalse(preferences.getBoolean("locationHasMetro", true));
		// Once the choice is saved, the picker opens the category list and finishes.
		assertEquals(CategoryListActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void findMeReturnsTheNearestCityOnceConfirmed() {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		// The network provider is enabled but has no fix yet, so the detecting dialog has to wait.
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		LocationListActivity activity = start(new Intent());
		shadowOf(activity).clickMenuItem(R.id.menu_find_location);
		// No fix known yet: the detecting dialog waits for one.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(55.9);
		here.setLongitude(37.4);
		// Delivers a fix to the registered listeners; the test expects Hillside to be offered for
		// it.
		shadowOf(manager).simulateLocation(here);
		StandIn.waitFor(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Hillside"));

		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets work posted by the positive button run before the result is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		Intent result = shadowOf(activity).getResultIntent();
		// The result holds the nearest city and its parent region, the same extras as a city
		// tapped in the list.
		assertEquals("102", result.getStringExtra("locationId"));
		assertEquals("Hillside", result.getStringExtra("locationName"));
		assertEquals("100", result.getStringExtra("parentLocationId"));
		assertEquals("Central Region", result.getStringExtra("parentLocationName"));
	}
}
