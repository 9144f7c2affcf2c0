/*
 * Names each API operation with its HTTP method. ApiRequestTask writes a request body only for
 * POST, and passes the type both to the response parser and back to the callback, so results can
 * be told apart.
 */
package com.talrivik.appsdertom.api.request;

public enum RequestType {
		GET_CATEGORIES("GET"), GET_SERVICES("GET"), GET_PACKAGES("GET"), GET_SERVICES_PRICES(
				"GET"), GET_PACKAGES_PRICES("GET"), GET_SUGGESTS("GET"), GET_TOP_LOCATIONS(
				"GET"), GET_CHILDREN_LOCATIONS("GET"), GET_LOCATION_METROS("GET"), GET_CATEGORY_PARAMS_ADD(
				"GET"), GET_CATEGORY_PARAMS_SEARCH("GET"), GET_ITEMS("GET"), GET_ITEMS_BY_IDS(
				"GET"), GET_ITEM_BY_ID("GET"), GET_NEAREST_LOCATION("GET"), MAILCHECK("GET"), IMAGE_UPLOAD(
				"POST"), POST_ITEM_FEEDBACK("POST"), POST_NEW_ADVERT("POST"), RECOVER_PASSWORD(
				"POST"), SEARCH_LOCATIONS("GET");

		private String httpMethod;

		RequestType(String httpMethod) {
			this.httpMethod = httpMethod;
		}

		public String getHttpMethod() {
			return this.httpMethod;
		}
	}
