/*
 * Validator run when a category-type ParamFilter changes on the new-advert screen. It first drops
 * the filter's current child fields from the registry's fields and pendingFields lists and clears
 * them from the filter. For a non-empty value it then asks the activity to load filters for this
 * key and value, and adds the chosen option's children. Views are refreshed and false is returned
 * in every case.
 */
package com.talrivik.appsdertom.ui.activity;

import android.text.TextUtils;

import com.talrivik.appsdertom.model.ParamValue;
import com.talrivik.appsdertom.filter.BaseFilter;
import com.talrivik.appsdertom.filter.FilterValidator;
import com.talrivik.appsdertom.filter.ParamFilter;

import java.util.List;

class NewAdvertCategoryListener
		implements FilterValidator
{
	final NewAdvertActivity newAdvertActivity;

	NewAdvertCategoryListener (NewAdvertActivity activity)
	{
		this.newAdvertActivity = activity;
	}

	@Override
	public boolean validate (BaseFilter filter, String selectedvalue)
	{
		ParamFilter categoryFilter = (ParamFilter) filter;
		List categorySubcategories = categoryFilter.getChildren ();

		if (categorySubcategories != null && !categorySubcategories.isEmpty ())
		{
			NewAdvertFieldRegistry.getInstance ().fields.removeAll (categorySubcategories);
			if (NewAdvertFieldRegistry.getInstance ().pendingFields != null)
			{
				NewAdvertFieldRegistry.getInstance ().pendingFields.removeAll (categorySubcategories);
			}
			categoryFilter.clearChildren ();
		}

		// An empty value stops after the removal, so the field is left with no children.
		if (!TextUtils.isEmpty (selectedvalue))
		{
			ParamValue option = categoryFilter.findOption (selectedvalue);
			newAdvertActivity.loadFilters (filter.getKey (), selectedvalue);

			if (option.children != null && !option.children.isEmpty ())
			{
				newAdvertActivity.addFilterItems (option.children, categoryFilter);
			}
		}

		newAdvertActivity.refreshFilterViews ();
		return false;
	}
}
