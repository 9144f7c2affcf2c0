/*
 * Starts CategoryListActivity as the launcher through StandIn and checks browsing the category
 * tree. The top level lists an "all categories" row and the top categories. A top category opens
 * its subcategories and back returns to the top. A leaf subcategory starts AdvertListActivity for
 * a result, and that result can switch the parent category. Search suggestions open the advert
 * list for the tapped title, and blank text clears them. A first start with a location fix offers
 * the nearest city and saves it to the default preferences. The tree adapter is shared by the
 * whole process, so startAtTheTop resets it before every test.
 */
package com.talrivik.appsdertom.ui.activity;

import static org.junit.Assert.assertEquals;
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
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talrivik.appsdertom.R;
import com.talrivik.appsdertom.StandIn;
import com.talrivik.appsdertom.model.Category;
import com.talrivik.appsdertom.ui.adapter.CategoryAdapter;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CategoryListActivityTest {

	@Rule
	public StandIn standIn = new StandIn();

	@Before
	public void startAtTheTop() {
		// The category tree is shared by the whole process and keeps the level an earlier test left.
		if (CategoryAdapter.getInstance() != null) {
			// A null selection puts the tree back at the top level.
			CategoryAdapter.getInstance().setSelectedCategory(null);
		}
	}

	private static CategoryListActivity launch() throws Exception {
		// The cast fails unless the app's launcher activity is CategoryListActivity.
		return (CategoryListActivity) StandIn.launch();
	}

	@Test
	public void launcherListsTheTopCategories() throws Exception {
		ListAdapter adapter = ((ListView) launch().findViewById(android.R.id.list)).getAdapter();
		// The "all categories" row comes first, then the stand-in's top categories.
		assertEquals(4, adapter.getCount());
		assertEquals("Transport", ((Category) adapter.getItem(1)).name);
		assertEquals("Property", ((Category) adapter.getItem(2)).name);
		assertEquals("Jobs", ((Category) adapter.getItem(3)).name);
	}

	@Test
	public void aTopCategoryShowsItsSubcategoriesAndASubcategoryOpensTheAdvertList() throws Exception {
		CategoryListActivity activity = launch();
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		TextView title = (TextView) activity.findViewById(R.id.action_bar_title);
		// Row 2 is Property, because row 0 is the "all categories" entry.
		shadowOf(list).performItemClick(2);
		assertEquals("Property", title.getText().toString());
		assertEquals("Flats for rent", ((Category) list.getAdapter().getItem(1)).name);

		activity.onBackPressed();
		// At the top level the title is empty rather than a category name.
		assertEquals("", title.getText().toString());
		assertEquals("Transport", ((Category) list.getAdapter().getItem(1)).name);

		// Row 1 opens Transport, and row 2 there is Motorbikes, a leaf, which starts the advert
		// list instead of a deeper level.
		shadowOf(list).performItemClick(1);
		shadowOf(list).performItemClick(2);
		// The advert list is started for a result, so its filter can send a new parent category
		// back.
		Intent adverts = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(AdvertListActivity.class.getName(), adverts.getComponent().getClassName());
		assertEquals("12", adverts.getStringExtra("categoryId"));
		assertEquals("Motorbikes", adverts.getStringExtra("categoryName"));
		assertEquals("1", adverts.getStringExtra("parentCategoryId"));
		assertEquals("Transport", adverts.getStringExtra("parentCategoryName"));

		// The list comes back with another parent category chosen in its filter.
		shadowOf(activity).receiveResult(adverts, Activity.RESULT_OK, new Intent()
				.putExtra("parentCategoryId", "2").putExtra("parentCategoryName", "Property"));
		assertEquals("Property", title.getText().toString());
		// The list now shows Property's subcategories, with Garages at row 2.
		assertEquals("Garages", ((Category) list.getAdapter().getItem(2)).name);
	}

	@Test
	public void typingShowsSuggestionsAndATappedOneOpensTheAdvertList() throws Exception {
		CategoryListActivity activity = launch();
		activity.searchMenuItem.expandActionView();
		AutoCompleteTextView box = (AutoCompleteTextView) activity.searchView
				.findViewById(com.actionbarsherlock.R.id.abs__search_src_text);
		box.setText("sedan");
		StandIn.waitFor(() -> box.getAdapter().getCount() > 0);
		assertEquals(2, box.getAdapter().getCount());

		// Calls the click listener directly with null views; the suggestion at position 0 becomes
		// the query extra of the advert list.
		box.getOnItemClickListener().onItemClick(null, null, 0, 0);
		Intent adverts = shadowOf(activity).getNextStartedActivity();
		assertEquals(AdvertListActivity.class.getName(), adverts.getComponent().getClassName());
		assertEquals("Sedan, 2015", adverts.getStringExtra("query"));
	}

	@Test
	public void blankSearchTextClearsTheSuggestions() throws Exception {
		CategoryListActivity activity = launch();
		activity.searchMenuItem.expandActionView();
		activity.searchView.setQuery("sedan", false);
		StandIn.waitFor(() -> activity.searchView.getSuggestionsAdapter().getCount() > 0);

		// No wait is needed, so a query of only spaces clears the suggestions at once without a
		// request.
		activity.searchView.setQuery("   ", false);
		assertEquals(0, activity.searchView.getSuggestionsAdapter().getCount());
	}

	@Test
	public void theFirstStartOffersTheNearestCityAndYesSavesIt() throws Exception {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		// An enabled GPS provider with a known last fix lets the first start look up the nearest
		// city without waiting for an update.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(55.76);
		here.setLongitude(37.6);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		launch();
		// The offer dialog appears only after the nearest city has been looked up, so the test
		// waits for it.
		StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains("Riverton"));

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets work posted by the positive button run before the preferences are read.
		shadowOf(Looper.getMainLooper()).idle();
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// Yes stores the city and its parent region, plus the region's metro flag, under separate
		// keys.
		assertEquals("101", preferences.getString("locationId", null));
		assertEquals("Riverton", preferences.getString("locationName", null));
		assertEquals("100", preferences.getString("parentLocationId", null));
		assertEquals("Central Region", preferences.getString("parentLocationName", null));
		assertTrue(preferences.getBoolean("locationHasMetro", false));
	}
}
