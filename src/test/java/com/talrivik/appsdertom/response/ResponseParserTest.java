package com.talrivik.appsdertom.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talrivik.appsdertom.api.request.RequestType;
import com.talrivik.appsdertom.model.Category;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResponseParserTest {

	@Test
	public void categoryListAnswerBecomesTheCategoryTree() throws Exception {
		String body = "[{\"id\":\"1\",\"name\":\"Transport\"},"
				+ "{\"id\":\"11\",\"name\":\"Cars\",\"parentId\":\"1\",\"properties\":{"
				+ "\"global\":{\"price\":[{\"value\":{\"title\":{\"short\":\"Price\",\"full\":\"Price, RUB\"}}}]},"
				+ "\"add\":{\"title\":true,\"photoLimit\":3},"
				+ "\"search\":{\"searchByGeo\":true,\"searchByPrice\":true,\"searchByMetro\":false}}}]";

		List<Category> categories = (List<Category>) ResponseParser.getInstance()
				.parseResponse(RequestType.GET_CATEGORIES, body);

		assertEquals(2, categories.size());
		Category top = categories.get(0);
		Category cars = categories.get(1);
		assertNull(top.parentId);
		assertNull(top.flags);
		assertEquals("1", cars.parentId);
		assertTrue(cars.flags.enabled);
		assertEquals(3, cars.flags.count);
		assertTrue(cars.options.required);
		assertFalse(cars.options.searchable);
	}
}
