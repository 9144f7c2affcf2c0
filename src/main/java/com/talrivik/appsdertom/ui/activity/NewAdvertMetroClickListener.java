/*
 * Tap handler for the metro field. If its items are not loaded yet, it marks a pending metro
 * click, raises loading flag 256 and requests stations for the current location value. Otherwise
 * it opens the selection dialog at once.
 */
package com.talrivik.appsdertom.ui.activity;

import android.view.View;

import com.talrivik.appsdertom.api.ApiService;

class NewAdvertMetroClickListener
		implements View.OnClickListener
{
	final NewAdvertActivity newAdvertActivity;

	NewAdvertMetroClickListener (NewAdvertActivity activity)
	{
		this.newAdvertActivity = activity;
	}

	@Override
	public void onClick (View v)
	{
		if (NewAdvertFieldRegistry.getInstance ().metroField.getItems () == null)
		{
			newAdvertActivity.pendingMetroClick = true;
			newAdvertActivity.addLoadingFlag (256);
			ApiService.getInstance ().getLocationMetros (newAdvertActivity, NewAdvertFieldRegistry.getInstance ().locationField.getValue (), null);
		}
		else
		{
			NewAdvertFieldRegistry.getInstance ().metroField.showDialog ();
		}
	}
}
