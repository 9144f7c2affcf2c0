/*
 * Checks, under Robolectric, that saving a search Bundle and building its query map both drop a
 * null value but keep an empty one.
 */
package com.talrivik.appsdertom.util;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchParamsUtilsTest {

	@Test
	public void savedSearchKeepsAnEmptyValueAndItsQueryLeavesANullOneOut() {
		Bundle search = new Bundle();
		search.putString("categoryId", "11");
		search.putString("query", "");
		search.putString("metroId", null);

		String saved = SearchParamsUtils.bundleToString(search);
		assertEquals("categoryId=11;query=", saved);
		assertEquals("", SearchParamsUtils.parseBundle(saved).getString("query"));

		// Map.equals ignores the map's class and order, so any Map from toQueryMap passes if its
		// entries match.
		TreeMap<String, String> query = new TreeMap<>();
		query.put("categoryId", "11");
		query.put("query", "");
		assertEquals(query, SearchParamsUtils.toQueryMap(search));
	}
}
