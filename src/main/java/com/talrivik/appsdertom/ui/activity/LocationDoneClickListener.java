/*
 * Closes the location picker from a dialog button. It first opens the category list when the
 * activity saves locations on its own, and it sets no result itself.
 */
package com.talrivik.appsdertom.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;

class LocationDoneClickListener implements DialogInterface.OnClickListener {
    final LocationListActivity activity;

    LocationDoneClickListener(LocationListActivity activity) {
	this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
	if (this.activity.saveLocationByItself) {
	    Intent categoryIntent
		= new Intent(this.activity.getApplicationContext(),
			     CategoryListActivity.class);
	    this.activity.startActivity(categoryIntent);
	}
	this.activity.finish();
    }
}
