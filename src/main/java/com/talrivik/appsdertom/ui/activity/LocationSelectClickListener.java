/*
 * Saves a location offered in a dialog on the category screen when its button is clicked. It
 * neither returns a result nor finishes the activity; the stored values go straight to
 * LocationPreferences.
 */
package com.talrivik.appsdertom.ui.activity;

import android.content.DialogInterface;

import com.talrivik.appsdertom.util.LocationPreferences;

class LocationSelectClickListener implements DialogInterface.OnClickListener {
    final CategoryListActivity activity;
    /**
     * All five values are fixed at construction and written unchanged on each click.
     */
    private final String parentLocationId;
    private final String parentLocationName;
    private final String locationId;
    private final String locationName;
    private final boolean locationHasMetro;

    LocationSelectClickListener(CategoryListActivity activity,
				String parentLocationId, String parentLocationName,
				String locationId,
				String locationName,
				boolean locationHasMetro) {
	this.activity = activity;
	this.parentLocationId = parentLocationId;
	this.parentLocationName = parentLocationName;
	this.locationId = locationId;
	this.locationName = locationName;
	this.locationHasMetro = locationHasMetro;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
	// Passes the parent id and name first, then the city id and name.
	LocationPreferences.saveLocation(this.activity, this.parentLocationId,
					 this.parentLocationName,
					 this.locationId,
					 this.locationName,
					 this.locationHasMetro);
    }
}
