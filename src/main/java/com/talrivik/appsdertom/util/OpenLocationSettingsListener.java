/*
 * Positive-button handler for LocationHelper's dialog. It starts the system location-source
 * settings from the helper's activity for a result, with request code 1124.
 */
package com.talrivik.appsdertom.util;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

class OpenLocationSettingsListener implements android.content.DialogInterface.OnClickListener {

	final LocationHelper helper;
	
	OpenLocationSettingsListener(LocationHelper helper) {
		this.helper = helper;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		helper.activity.startActivityForResult(settingsIntent, 1124);
	}

}
