/*
 * Eagerly created singleton holding one shared, publicly writable params TreeMap, which stays null
 * until a caller assigns it.
 */
package com.talrivik.appsdertom.ui.activity;

import java.util.TreeMap;

class RequestParamsHolder
{
	private static final RequestParamsHolder INSTANCE = new RequestParamsHolder ();

	public TreeMap params;
	
	private RequestParamsHolder ()
	{
		
	}

	public static RequestParamsHolder getInstance ()
	{
		return INSTANCE;
	}
}
