/*
 * Validator for the top-level category ParamFilter of the new-advert form, with the same flow as
 * the category listener. It removes the filter's current child fields from fields, pendingFields
 * and the filter. For a non-empty value it then loads filters for the key and value and adds the
 * chosen option's children. It always refreshes the views and returns false.
 */
package com.talrivik.appsdertom.ui.activity;

import android.text.TextUtils;

import com.talrivik.appsdertom.model.ParamValue;
import com.talrivik.appsdertom.filter.BaseFilter;
import com.talrivik.appsdertom.filter.FilterValidator;
import com.talrivik.appsdertom.filter.ParamFilter;

import java.util.List;

class NewAdvertParentCategoryListener
		implements FilterValidator
{
	final NewAdvertActivity newAdvertActivity;

	NewAdvertParentCategoryListener (NewAdvertActivity activity)
	{
		this.newAdvertActivity = activity;
	} 
	
	@Override
	public boolean validate (BaseFilter filter, String selectedvalue)
	{
		ParamFilter parentCategoryFilter = (ParamFilter) filter;
		List parentSubcategories = parentCategoryFilter.getChildren ();

		if (parentSubcategories != null && !parentSubcategories.isEmpty ())
		{
			NewAdvertFieldRegistry.getInstance ().fields.removeAll (parentSubcategories);
			if (NewAdvertFieldRegistry.getInstance ().pendingFields != null)
			{
				NewAdvertFieldRegistry.getInstance ().pendingFields.removeAll (parentSubcategories);
			}
			parentCategoryFilter.clearChildren ();
		}

		if (!TextUtils.isEmpty (selectedvalue))
		{
			ParamValue option = parentCategoryFilter.findOption (selectedvalue);
			newAdvertActivity.loadFilters (filter.getKey (), selectedvalue);

			// Example: if the filter held two child fields and the new option has no children,
			// both fields are removed above and nothing is added here.
			if (option.children != null && !option.children.isEmpty ())
			{
				newAdvertActivity.addFilterItems (option.children, parentCategoryFilter);
			}
		}

		newAdvertActivity.refreshFilterViews ();
		return false;
	}
}
