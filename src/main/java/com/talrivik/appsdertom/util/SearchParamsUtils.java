/*
 * Converts search parameter bundles to and from a flat "key=value;key=value" string, and into the
 * sorted string map that RequestUtils.buildQuery accepts. parseBundle turns "true" and "false"
 * back into booleans and keeps everything else as strings. parseQueryMap chains parseBundle with
 * toQueryMap.
 */
package com.talrivik.appsdertom.util;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.TreeMap;
import java.util.TreeSet;

/**
 * A class containing various utility methods related to search bundles and their manipulation.
 * 
 */
public final class SearchParamsUtils {
	
	/**
	 * Resolves categoryId first, falling back to parentCategoryId, then skips display-only and
	 * bookkeeping keys and converts the remaining non-null values to strings. For example,
	 * {parentCategoryId=9, categoryName=x, price=100} gives {categoryId=9, price=100}.
	 */
	public static TreeMap toQueryMap(Bundle params) {
		TreeMap map = new TreeMap();
		
		String categoryId = getCategoryId(params);
		if (!TextUtils.isEmpty(categoryId)) map.put("categoryId", categoryId);
		
		for (String key : params.keySet()) {
			if (key.equals("locationName")) continue;
			
			if (key.equals("categoryId")
					|| key.equals("categoryName")) continue;
			
			if (key.equals("parentCategoryId")
					|| key.equals("parentCategoryName")) continue;
			
			if (key.equals("locationHasMetro")
					|| key.equals("metroName")) continue;
			
			if (key.equals("humanReadableDesc")) continue;
			if (key.equals("parentLocationId")) continue;
			
			if (key.equals("parentLocationName")) continue;
			if (key.equals("saved_search_id")) continue;
			if (params.get(key) == null) continue;
			
			map.put(key, params.get(key).toString());
		}
		
		return map;
	}
	
	public static String getCategoryId(Bundle params) {
		String categoryId = params.getString("categoryId");
		if (TextUtils.isEmpty(categoryId)) categoryId = params.getString("parentCategoryId");
		
		return categoryId;
	}
	
	public static String getCategoryName(Bundle params) {
		String categoryName = params.getString("categoryName");
		if (TextUtils.isEmpty(categoryName)) categoryName = params.getString("parentCategoryName");
		
		return categoryName;
	}
	
	/**
	 * Keys are sorted first, so equal bundles give equal strings. Values must not contain ';'
	 * because parseBundle splits on it.
	 */
	public static String bundleToString(Bundle params) {
		StringBuilder builder = new StringBuilder();
		
		TreeSet keys = new TreeSet(params.keySet());
		for (Object object : keys) {
			String key = (String) object;
			if (key.equals("humanReadableDesc")) continue;
			if (key.equals("saved_search_id")) continue;
			
			if (params.get(key) == null) continue;
			if (builder.length() > 0) builder.append(";");
			builder.append(key).append("=").append(params.get(key).toString());
		}
		
		return builder.toString();
	}

	public static Bundle parseBundle(String bundleString) {
		Bundle result = new Bundle();
		
		if (TextUtils.isEmpty(bundleString)) return result;
		String[] pairs = bundleString.split(";");
		for (String pair : pairs) {
			// Splits on the first = only, so a value may itself contain =.
			String[] parts = pair.split("=", 2);
			String value = parts[1];
			// Only an exact "true" or "false" becomes a boolean and numbers stay strings, so
			// "a=true;b=5" gives boolean a and the string "5" for b.
			if (Boolean.TRUE.toString().equals(value) || Boolean.FALSE.toString().equals(value)) {
				result.putBoolean(parts[0], Boolean.parseBoolean(value));
			} else {
				result.putString(parts[0], value);
			}
		}
		
		return result;
	}
	
	public static TreeMap parseQueryMap(String data) {
		return toQueryMap(parseBundle(data));
	}
}
