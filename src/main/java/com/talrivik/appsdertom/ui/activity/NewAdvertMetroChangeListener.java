/*
 * Validator on a location-type field that shows or hides the metro field on the new-advert screen.
 * When the value names a location with metro that differs from metroField's getStation value, it
 * clears the metro picker, stores the new value and requests that location's stations. It always
 * returns false.
 */
package com.talrivik.appsdertom.ui.activity;

import android.text.TextUtils;

import com.talrivik.appsdertom.api.ApiService;
import com.talrivik.appsdertom.filter.BaseFilter;
import com.talrivik.appsdertom.filter.FilterValidator;
import com.talrivik.appsdertom.filter.ToggleFilter;

class NewAdvertMetroChangeListener
		implements FilterValidator
{
	final NewAdvertActivity newAdvertActivity;

	NewAdvertMetroChangeListener (NewAdvertActivity activity)
	{
		this.newAdvertActivity = activity;
	} 

	@Override
	public boolean validate (BaseFilter filter, String newValue)
	{
		// The metro field is shown only when the value is non-empty and the location has metro;
		// in every other case it is hidden.
		if (TextUtils.isEmpty (newValue) || !((ToggleFilter) filter).hasMetro ())
		{
			newAdvertActivity.setMetroFieldVisible (false);
		}
		else
		{
			newAdvertActivity.setMetroFieldVisible (true);

			// Reloads only when newValue differs from the stored value. Repeating the same value
			// keeps the loaded items and sends no new request.
			if (NewAdvertFieldRegistry.getInstance ().metroField != null && !newValue.equals (NewAdvertFieldRegistry.getInstance ().metroField.getStation ()))
			{
				NewAdvertFieldRegistry.getInstance ().metroField.clearAll ();
				NewAdvertFieldRegistry.getInstance ().metroField.setStation (newValue);
				// Loading flag 256 is raised before the request starts, with the activity passed
				// as the response callback.
				newAdvertActivity.addLoadingFlag (256);
				ApiService.getInstance ().getLocationMetros (newAdvertActivity, newValue, null);
			}
		}

		return false;
	}
}
