/*
 * Confirms a location choice from a dialog. The chosen location and its parent are written into
 * the activity's result intent, the result is set to OK, and the activity finishes. When the
 * activity saves on its own, the same values are read back from that intent and stored through
 * LocationPreferences, and the category list is opened before the activity finishes.
 */
package com.talrivik.appsdertom.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.talrivik.appsdertom.util.LocationPreferences;

class LocationConfirmClickListener implements DialogInterface.OnClickListener {
    final LocationListActivity activity;
    private final String locationId;
    private final String locationName;
    private final boolean locationHasMetro;
    private final String parentLocationId;
    private final String parentLocationName;

    /**
     * The values are captured when the dialog is built and stay unchanged until the click.
     */
    LocationConfirmClickListener(LocationListActivity activity,
				 String locationId, String locationName,
				 boolean locationHasMetro,
				 String parentLocationId,
				 String parentLocationName) {
	this.activity = activity;
	this.locationId = locationId;
	this.locationName = locationName;
	this.locationHasMetro = locationHasMetro;
	this.parentLocationId = parentLocationId;
	this.parentLocationName = parentLocationName;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
	this.activity.resultIntent.putExtra("locationId", this.locationId);
	this.activity.resultIntent.putExtra("locationName", this.locationName);
	this.activity.resultIntent.putExtra("locationHasMetro",
					    this.locationHasMetro);
	this.activity.resultIntent.putExtra("parentLocationId",
					    this.parentLocationId);
	this.activity.resultIntent.putExtra("parentLocationName",
					    this.parentLocationName);
	// The result is set whether or not saveLocationByItself is true.
	this.activity.setResult(Activity.RESULT_OK, this.activity.resultIntent);
	if (this.activity.saveLocationByItself) {
	    // Reading back from the intent means the saved values are exactly the ones just returned
	    // as the result; the false default for the metro flag applies only if that extra were
	    // absent.
	    String parentLocationId
		= this.activity.resultIntent.getStringExtra("parentLocationId");
	    String parentLocationName
		= this.activity.resultIntent.getStringExtra("parentLocationName");
	    String locationId
		= this.activity.resultIntent.getStringExtra("locationId");
	    String locationName
		= this.activity.resultIntent.getStringExtra("locationName");
	    boolean hasMetro = this.activity.resultIntent.getBooleanExtra
				    ("locationHasMetro", false);
	    // The parent id and name are passed before the location id and name in this call.
	    LocationPreferences.saveLocation(this.activity, parentLocationId, parentLocationName,
					     locationId, locationName, hasMetro);
	    Intent categoryIntent
		= new Intent(this.activity.getApplicationContext(),
			     CategoryListActivity.class);
	    this.activity.startActivity(categoryIntent);
	}
	// Finish runs in both branches, so a click on this button always closes the picker.
	this.activity.finish();
    }
}
