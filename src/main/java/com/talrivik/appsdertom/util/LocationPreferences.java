/*
 * Keeps the chosen region and city, metro availability and a few flags in the default shared
 * preferences. A location is stored as a parent and an optional child, each with an id and a name;
 * readers prefer the child and fall back to the parent, so a parent-only choice leaves the child
 * keys empty.
 */
package com.talrivik.appsdertom.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.talrivik.appsdertom.R;

public final class LocationPreferences {

	public static boolean saveLocation(Context context, String locationParentId,
			String locationParentName, String locationId, String locationName, boolean hasMetro) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putString("parentLocationId", locationParentId);
		editor.putString("parentLocationName", locationParentName);
		editor.putString("locationId", locationId);
		editor.putString("locationName", locationName);
		editor.putBoolean("locationHasMetro", hasMetro);
		// commit writes synchronously and returns whether the write succeeded, which this method
		// passes on.
		return editor.commit();
	}

	public static String getLocationName(Context context) {
		return getLocationNameOrDefault(context, false);
	}

	/**
	 * Tries the child name, then the parent name; the string resource is used only when both are
	 * empty and the flag is set, otherwise the result may be null.
	 */
	public static String getLocationNameOrDefault(Context context, boolean resultForParentLocation) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		String locationName = preferences.getString("locationName", null);

		if (TextUtils.isEmpty(locationName)) {
			locationName = preferences.getString("parentLocationName", null);
		}

		if (TextUtils.isEmpty(locationName) && resultForParentLocation) {
			locationName = context.getString(R.string.whole_russia);
		}

		return locationName;
	}

	public static String getLocationId(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		String locationId = preferences.getString("locationId", null);

		if (TextUtils.isEmpty(locationId)) {
			locationId = preferences.getString("parentLocationId", null);
		}

		return locationId;
	}

	/**
	 * True when some id is stored but the child id is empty, meaning only the parent was chosen;
	 * with nothing stored it returns false.
	 */
	public static boolean isParentLocationOnly(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		return !TextUtils.isEmpty(getLocationId(context))
				&& TextUtils.isEmpty(preferences.getString("locationId", null));
	}

	public static boolean hasMetro(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getBoolean("locationHasMetro", false);
	}

	/**
	 * Returns true only on the first call, because the marker key is written synchronously before
	 * returning.
	 */
	public static boolean checkFirstAppStart(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		boolean isFirstAppStart = false;

		if (!preferences.contains("first_app_start_passed")) {
			isFirstAppStart = true;
			preferences.edit().putBoolean("first_app_start_passed", true).commit();
		}

		return isFirstAppStart;
	}

	public static boolean canUseGps(Context context) {
		// Defaults to true when the user has never set this preference.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_can_use_gps", true);
	}

	public static String getParentLocationId(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("parentLocationId", null);
	}

	public static String getParentLocationName(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("parentLocationName", null);
	}
}
