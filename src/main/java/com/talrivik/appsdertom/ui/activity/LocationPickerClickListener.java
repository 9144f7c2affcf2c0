/*
 * Opens the location list for a result from a dialog button on the category screen. Request code
 * 1123 lets the returned result be told apart.
 */
package com.talrivik.appsdertom.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;

class LocationPickerClickListener implements DialogInterface.OnClickListener {
    final CategoryListActivity activity;

    LocationPickerClickListener(CategoryListActivity activity) {
	this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
	Intent locationPicker
	    = new Intent(this.activity.getApplicationContext(),
			 LocationListActivity.class);
	this.activity.startActivityForResult(locationPicker, 1123);
    }
}
