/*
 * Dismiss callback for a LocationListActivity dialog. Whenever the dialog closes, by cancel or
 * otherwise, it re-enables the activity's findLocationItem.
 */
package com.talrivik.appsdertom.ui.activity;

import android.content.DialogInterface;

class LocationDismissListener
		implements DialogInterface.OnDismissListener
{
	final LocationListActivity locationActivity;

	LocationDismissListener (LocationListActivity activity)
	{
		this.locationActivity = activity;
	}

	@Override
	public void onDismiss (DialogInterface dialoginterface)
	{
		this.locationActivity.findLocationItem.setEnabled (true);
	}
}
