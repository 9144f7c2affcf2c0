/*
 * Feeds raw JSON bodies to the shared ResponseParser for three request types and checks the model
 * objects it returns. A category answer becomes a flat list of Category objects linked by
 * parentId. An item answer becomes an Advert whose status maps to AdStatus whatever the default
 * locale. A prices answer without services becomes an empty list. The result is cast to the type
 * each request type is expected to produce.
 */
package com.talrivik.appsdertom.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talrivik.appsdertom.api.request.RequestType;
import com.talrivik.appsdertom.model.AdStatus;
import com.talrivik.appsdertom.model.Advert;
import com.talrivik.appsdertom.model.Category;

import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResponseParserTest {

	@Test
	public void categoryListAnswerBecomesTheCategoryTree() throws Exception {
		// The body holds a top category with no parentId and no properties, and a child of "1"
		// whose properties carry an add section (flags) and a search section (options).
		String body = "[{\"id\":\"1\",\"name\":\"Transport\"},"
				+ "{\"id\":\"11\",\"name\":\"Cars\",\"parentId\":\"1\",\"properties\":{"
				+ "\"global\":{\"price\":[{\"value\":{\"title\":{\"short\":\"Price\",\"full\":\"Price, RUB\"}}}]},"
				+ "\"add\":{\"title\":true,\"photoLimit\":3},"
				+ "\"search\":{\"searchByGeo\":true,\"searchByPrice\":true,\"searchByMetro\":false}}}]";

		List<Category> categories = (List<Category>) ResponseParser.getInstance()
				.parseResponse(RequestType.GET_CATEGORIES, body);

		// The child is a separate entry after its parent rather than nested in it, and it points
		// back through parentId.
		assertEquals(2, categories.size());
		Category top = categories.get(0);
		Category cars = categories.get(1);
		assertNull(top.parentId);
		// With no properties object, flags stays null rather than getting a default instance.
		assertNull(top.flags);
		assertEquals("1", cars.parentId);
		assertTrue(cars.flags.hasTitle);
		assertEquals(3, cars.flags.photoLimit);
		assertTrue(cars.options.searchByPrice);
		assertFalse(cars.options.searchByMetro);
	}

	@Test
	public void advertStatusReadsTheSameUnderATurkishLocale() throws Exception {
		Locale locale = Locale.getDefault();
		// Under the Turkish locale, upper-casing "active" gives a dotted capital I, so a case
		// conversion that used the default locale would fail to match ACTIVE.
		Locale.setDefault(new Locale("tr", "TR"));
		try {
			Advert advert = (Advert) ResponseParser.getInstance().parseResponse(RequestType.GET_ITEM_BY_ID,
					"{\"id\":\"1\",\"categoryId\":\"11\",\"locationId\":\"101\",\"title\":\"Sedan\",\"status\":\"active\"}");
			assertEquals(AdStatus.ACTIVE, advert.status);
		} finally {
			// Runs in finally so that later tests in the same JVM get the old locale back even
			// when the assertion fails.
			Locale.setDefault(locale);
		}
	}

	@Test
	public void pricesAnswerWithNoServicesIsAnEmptyList() throws Exception {
		// "{}" has no services key at all, and it must still give an empty list rather than null
		// or an exception.
		assertTrue(((List) ResponseParser.getInstance().parseResponse(RequestType.GET_PACKAGES_PRICES, "{}")).isEmpty());
	}
}
