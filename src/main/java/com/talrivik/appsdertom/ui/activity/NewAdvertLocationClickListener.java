/*
 * Tap handler for the location field. It starts LocationListActivity for result 1123, passing the
 * field's current parent location id and value, with locationHighlight set to true and
 * showWholeLocations set to false.
 */
package com.talrivik.appsdertom.ui.activity;

import android.content.Intent;
import android.view.View;

class NewAdvertLocationClickListener
		implements View.OnClickListener
{
	final NewAdvertActivity newAdvertActivity;

	NewAdvertLocationClickListener (NewAdvertActivity activity)
	{
		this.newAdvertActivity = activity;
	} 

	@Override
	public void onClick (View v)
	{
		Intent intent = new Intent (newAdvertActivity.getApplicationContext (), LocationListActivity.class);
		intent.putExtra ("locationHighlight", true);
		intent.putExtra ("showWholeLocations", false);
		intent.putExtra ("parentLocationId", NewAdvertFieldRegistry.getInstance ().locationField.getParentLocationId ());
		intent.putExtra ("locationId", NewAdvertFieldRegistry.getInstance ().locationField.getValue ());
		newAdvertActivity.startActivityForResult (intent, 1123);
	}
}
