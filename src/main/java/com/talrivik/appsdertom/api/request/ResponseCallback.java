/*
 * Receives each request's outcome with its type and parameter map, including the added
 * async_request_id.
 */
package com.talrivik.appsdertom.api.request;

import java.util.TreeMap;

public interface ResponseCallback {

	public void onSuccess(RequestType type, Object object, TreeMap params);

	public void onFailure(RequestType type, Exception e, TreeMap params);

}
