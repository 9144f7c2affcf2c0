/*
 * Asks ConnectivityManager for the active network and reports whether it is connected.
 * AvitoApp.canUpdateSavedSearches uses this to decide whether saved searches may be updated now.
 */
package com.talrivik.appsdertom.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtils {

	/**
	 * True when a network is connected. Needs the ACCESS_NETWORK_STATE permission.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
