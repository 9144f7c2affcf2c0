/*
 * Validator that shows or hides the subcategory field as its watched value changes. An empty value
 * removes the field from the list and its view from the layout. A non-empty value inserts it at
 * index 1, just after the first field, if it is absent. Either way the subcategory's selection and
 * items are cleared, and false is returned.
 */
package com.talrivik.appsdertom.ui.activity;

import android.text.TextUtils;

import com.talrivik.appsdertom.filter.BaseFilter;
import com.talrivik.appsdertom.filter.FilterValidator;

class NewAdvertSubcategoryChangeListener
		implements FilterValidator
{
	final NewAdvertActivity newAdvertActivity;

	NewAdvertSubcategoryChangeListener (NewAdvertActivity activity)
	{
		this.newAdvertActivity = activity;
	}  

	@Override
	public boolean validate (BaseFilter basefilter, String newValue)
	{
		if (TextUtils.isEmpty (newValue))
		{
			NewAdvertFieldRegistry.getInstance ().fields.remove (NewAdvertFieldRegistry.getInstance ().categoryField);
			newAdvertActivity.filtersLayout.removeView (NewAdvertFieldRegistry.getInstance ().categoryField.getView ());
		}
		else if (!NewAdvertFieldRegistry.getInstance ().fields.contains (NewAdvertFieldRegistry.getInstance ().categoryField))
		{
			NewAdvertFieldRegistry.getInstance ().fields.add (1, NewAdvertFieldRegistry.getInstance ().categoryField);
			newAdvertActivity.refreshFilterViews ();
		}

		NewAdvertFieldRegistry.getInstance ().categoryField.clearAll ();
		return false;
	}
}
