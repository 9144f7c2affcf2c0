/*
 * Tap handler for the subcategory field. With no items, it fills them from the cached categories
 * whose parent is the top-level category's current value. Without a cache, it raises loading flag
 * 1, requests categories and marks a pending subcategory click. The dialog opens only once items
 * exist.
 */
package com.talrivik.appsdertom.ui.activity;

import android.view.View;

import com.talrivik.appsdertom.api.ApiService;
import com.talrivik.appsdertom.model.Category;

class NewAdvertSubcategoryClickListener
		implements View.OnClickListener
{
	final NewAdvertActivity newAdvertActivity;

	NewAdvertSubcategoryClickListener (NewAdvertActivity activity)
	{
		this.newAdvertActivity = activity;
	} 

	@Override
	public void onClick (View v)
	{
		if (NewAdvertFieldRegistry.getInstance ().categoryField.getItems () == null)
		{
			if (newAdvertActivity.categories != null)
				NewAdvertFieldRegistry.getInstance ().categoryField.setItems (Category.filterByParent (newAdvertActivity.categories, NewAdvertFieldRegistry
						.getInstance ().parentCategoryField.getValue ()));
			else
			{
				newAdvertActivity.addLoadingFlag (1);
				ApiService.getInstance ().getCategories (newAdvertActivity, null);
				newAdvertActivity.pendingSubCategoryClick = true;
			}
		}

		if (NewAdvertFieldRegistry.getInstance ().categoryField.getItems () != null)
			NewAdvertFieldRegistry.getInstance ().categoryField.showDialog ();
	}
}
