/*
 * Tap handler for the top-level category field. With no items, it fills them from the activity's
 * cached categories whose parent is null. Without a cache, it raises loading flag 1, requests the
 * categories and records a pending click. The dialog opens only once items exist, so in the
 * request case it does not open on this tap.
 */
package com.talrivik.appsdertom.ui.activity;

import android.view.View;

import com.talrivik.appsdertom.api.ApiService;
import com.talrivik.appsdertom.model.Category;

class NewAdvertParentCategoryClickListener
		implements View.OnClickListener
{
	final NewAdvertActivity newAdvertActivity;

	NewAdvertParentCategoryClickListener (NewAdvertActivity activity)
	{
		this.newAdvertActivity = activity;
	}  

	@Override
	public void onClick (View v)
	{
		if (NewAdvertFieldRegistry.getInstance ().parentCategoryField.getItems () == null)
		{
			if (newAdvertActivity.categories != null)
				NewAdvertFieldRegistry.getInstance ().parentCategoryField.setItems (Category.filterByParent (newAdvertActivity.categories, null));
			else
			{
				newAdvertActivity.addLoadingFlag (1);
				ApiService.getInstance ().getCategories (newAdvertActivity, null);
				newAdvertActivity.pendingCategoryClick = true;
			}
		}

		if (NewAdvertFieldRegistry.getInstance ().parentCategoryField.getItems () != null)
			NewAdvertFieldRegistry.getInstance ().parentCategoryField.showDialog ();
	}
}
