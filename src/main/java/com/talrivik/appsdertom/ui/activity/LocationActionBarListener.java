/*
 * Handles the location entry of the action bar on the location list. It toggles the sliding menu
 * and, if no locations are loaded yet, shows progress and requests the top locations.
 */
package com.talrivik.appsdertom.ui.activity;

import android.app.Activity;
import android.view.View;

import com.talrivik.appsdertom.api.ApiService;
import com.talrivik.appsdertom.ui.view.ActionBarNavigator;
import com.talrivik.appsdertom.ui.view.AvitoActionBar;

class LocationActionBarListener extends ActionBarNavigator {
    final LocationListActivity activity;

    LocationActionBarListener(LocationListActivity activity, Activity owner,
			      AvitoActionBar actionBar) {
        super(owner, actionBar);
	this.activity = activity;
    }

    @Override
    public void onLocationClick() {
	this.activity.actionBar.getSlidingMenu().toggle();
	if (this.activity.locationAdapter == null
	    || this.activity.locationAdapter.getCount() == 0) {
	    this.activity.progressView.setVisibility(View.VISIBLE);
	    this.activity.listContent.setVisibility(View.GONE);
	    // The task is stored on the activity so that a later text change can cancel it before
	    // starting a search.
	    this.activity.request
		= ApiService.getInstance().getTopLocations(this.activity,
							   null);
	}
    }
}
