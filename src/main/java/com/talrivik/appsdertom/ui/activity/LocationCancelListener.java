/*
 * Cancel callback for a LocationListActivity dialog. Cancelling the dialog sets the activity's
 * nearestPromptSuppressed flag to true and does nothing else.
 */
package com.talrivik.appsdertom.ui.activity;

import android.content.DialogInterface;

class LocationCancelListener
		implements DialogInterface.OnCancelListener
{
	final LocationListActivity locationActivity;

	LocationCancelListener (LocationListActivity activity)
	{
		this.locationActivity = activity;
	} 

	@Override
	public void onCancel (DialogInterface dialoginterface)
	{
		this.locationActivity.nearestPromptSuppressed = true;
	}
}
