/*
 * Exercises the search filter screen, both as AdvertListActivity's clarify button opens it and on
 * its own. Tests read the filters in SearchFilterState, pick options or type values, and press
 * btn_action through apply. They then inspect the result extras, including the humanReadableDesc
 * summary. The first test passes that result back to the list and checks the reloaded adverts.
 * Each test waits for pendingRequest to finish before touching a subcategory's params, because
 * they come from the server.
 */
package com.talrivik.appsdertom.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.talrivik.appsdertom.R;
import com.talrivik.appsdertom.StandIn;
import com.talrivik.appsdertom.filter.BaseFilter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SearchFilterActivityTest {

	@Rule
	public StandIn standIn = new StandIn();

	/**
	 * Intent extras for Transport, Cars, aimed at whichever screen class is passed.
	 */
	private static Intent cars(Class<?> screen) {
		return new Intent(RuntimeEnvironment.getApplication(), screen)
				.putExtra("parentCategoryId", "1").putExtra("parentCategoryName", "Transport")
				.putExtra("categoryId", "11").putExtra("categoryName", "Cars");
	}

	private static void choose(BaseFilter filter, int option) {
		filter.getView().performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
	}

	private static void type(BaseFilter filter, String text) {
		((EditText) filter.getView().findViewById(R.id.filter_value)).setText(text);
	}

	private static Bundle apply(SearchFilterActivity filter) {
		filter.findViewById(R.id.btn_action).performClick();
		// Returns the result extras. If the button set no result, getResultIntent is null and this
		// throws a NullPointerException.
		return shadowOf(filter).getResultIntent().getExtras();
	}

	@Test
	public void appliedFilterNarrowsTheList() {
		AdvertListActivity list = Robolectric.buildActivity(AdvertListActivity.class, cars(AdvertListActivity.class)).setup().get();
		StandIn.waitFor(() -> list.advertAdapter != null);
		// Cars holds three adverts before any filter is applied.
		assertEquals(3, list.advertAdapter.getCount());
		list.findViewById(R.id.btn_clarify).performClick();
		ShadowActivity.IntentForResult clarify = shadowOf(list).getNextStartedActivityForResult();

		SearchFilterActivity filter = Robolectric.buildActivity(SearchFilterActivity.class, clarify.intent).setup().get();
		SearchFilterState state = filter.filterState;
		// The subcategory's search params: body type, then the year range.
		StandIn.waitFor(() -> filter.pendingRequest.isFinished());
		// Three filters: the body type plus the two ends of the year range.
		assertEquals(3, state.selectedFilters.size());
		choose(state.selectedFilters.get(0), 0);
		type(state.priceMinFilter, "300000");
		type(state.priceMaxFilter, "1000000");
		choose(state.sortFilter, 1);
		Bundle result = apply(filter);
		// Option 0 of the body type gives params[188] "1001", and option 1 of the sort filter
		// gives sortByPrice "true".
		assertEquals("1001", result.getString("params[188]"));
		assertEquals("300000", result.getString("priceMin"));
		assertEquals("1000000", result.getString("priceMax"));
		assertEquals("true", result.getString("sortByPrice"));
		assertEquals("11", result.getString("categoryId"));
		// The summary joins the chosen option, the price range in RUB and the sort with commas.
		assertEquals("Sedan, 300000 - 1000000 RUB, By price", result.getString("humanReadableDesc"));

		// The list reloads with the filters: the hatchback is gone and the cheaper sedan comes first.
		shadowOf(list).receiveResult(clarify.intent, Activity.RESULT_OK, new Intent().putExtras(result));
		StandIn.waitFor(() -> list.advertAdapter != null);
		assertEquals(2, list.advertAdapter.getCount());
		// Only sedans remain, and with sorting by price 5000101 comes before 5000112.
		assertEquals("5000101", list.advertAdapter.getAdvert(0).id);
		assertEquals("5000112", list.advertAdapter.getAdvert(1).id);
	}

	@Test
	public void filterOpenedOnTheListsSubcategoryHidesItsProgressOnceItsParamsAreShown() {
		AdvertListActivity list = Robolectric.buildActivity(AdvertListActivity.class, cars(AdvertListActivity.class)).setup().get();
		StandIn.waitFor(() -> list.advertAdapter != null);
		list.findViewById(R.id.btn_clarify).performClick();
		SearchFilterActivity filter = Robolectric.buildActivity(SearchFilterActivity.class,
				shadowOf(list).getNextStartedActivityForResult().intent).setup().get();
		StandIn.waitFor(() -> filter.pendingRequest.isFinished());
		// progress_circular is a platform id, so it is looked up in the system resources rather
		// than in the app's R.
		View progress = filter.getWindow().getDecorView().findViewById(
				Resources.getSystem().getIdentifier("progress_circular", "id", "android"));
		// Once the params are shown, the window's progress indicator must be hidden.
		assertFalse(progress.isShown());
	}

	@Test
	public void typedParamIsSummedUpByItsValueAlone() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchFilterActivity.class)
				.putExtra("parentCategoryId", "1").putExtra("parentCategoryName", "Transport")
				.putExtra("categoryId", "12").putExtra("categoryName", "Motorbikes");
		SearchFilterActivity filter = Robolectric.buildActivity(SearchFilterActivity.class, intent).setup().get();
		StandIn.waitFor(() -> filter.pendingRequest.isFinished());
		type(filter.filterState.selectedFilters.get(0), "125");
		Bundle result = apply(filter);
		assertEquals("125", result.getString("params[201]"));
		// A typed param is summed up by its value with no label, so "125" alone.
		assertEquals("125", result.getString("humanReadableDesc"));
	}

	@Test
	public void cityWithMetroOffersItsStations() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchFilterActivity.class)
				.putExtra("locationId", "101").putExtra("locationName", "Riverton")
				.putExtra("parentLocationId", "100").putExtra("locationHasMetro", true);
		SearchFilterActivity filter = Robolectric.buildActivity(SearchFilterActivity.class, intent).setup().get();
		SearchFilterState state = filter.filterState;
		StandIn.waitFor(() -> state.metroFilter.getItems() != null);
		choose(state.metroFilter, 1);
		Bundle result = apply(filter);
		assertEquals("2002", result.getString("metroId"));
		assertEquals("Park Gate", result.getString("metroName"));
		assertEquals("101", result.getString("locationId"));
	}

	@Test
	public void emptiedPriceAndUnchosenCategoryAreLeftOut() {
		Intent intent = cars(SearchFilterActivity.class).putExtra("params[188]", "1001")
				.putExtra("priceMin", "300000").putExtra("priceMax", "1000000");
		SearchFilterActivity filter = Robolectric.buildActivity(SearchFilterActivity.class, intent).setup().get();
		SearchFilterState state = filter.filterState;
		StandIn.waitFor(() -> filter.pendingRequest.isFinished());
		// The param passed in the intent is restored as the first filter's value once the params
		// load.
		assertEquals("1001", state.selectedFilters.get(0).getValue());

		type(state.priceMinFilter, "");
		// Clearing the category also drops the subcategory and its params.
		state.parentCategoryFilter.getView().findViewById(R.id.close_button).performClick();
		// The filters are removed at once on the click, with no server round trip before this
		// count.
		assertEquals(8, filter.filtersLayout.getChildCount());
		Bundle result = apply(filter);
		assertFalse(result.containsKey("priceMin"));
		assertFalse(result.containsKey("parentCategoryId"));
		assertFalse(result.containsKey("categoryId"));
		assertFalse(result.containsKey("params[188]"));
		// With priceMin emptied and the category cleared, only the upper price bound is left in
		// the summary.
		assertEquals("to 1000000 RUB", result.getString("humanReadableDesc"));
	}
}
