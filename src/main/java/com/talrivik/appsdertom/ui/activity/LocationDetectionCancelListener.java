/*
 * Stops the location search when its dialog is cancelled. It reaches straight into
 * LocationListActivity's locationDetector and findLocationItem fields, so it must live in the same
 * package as that activity.
 */
package com.talrivik.appsdertom.ui.activity;

import android.content.DialogInterface;

class LocationDetectionCancelListener implements DialogInterface.OnCancelListener {
    final LocationListActivity activity;

    LocationDetectionCancelListener(LocationListActivity activity) {
	this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
	// Cancelling stops location detection and re-enables the find item, if the menu has created
	// it.
	this.activity.locationDetector.stopUpdates();
	if (this.activity.findLocationItem != null)
	    this.activity.findLocationItem.setEnabled(true);
    }
}
