/*
 * Validator that reshapes the new-advert form when its value, a category id looked up in
 * categoryField, changes. Pending parameter fields are always dropped first. An empty value
 * cancels an unfinished parameter request, puts price back before location, resets the price
 * label, allows five photos and puts the title back. A non-empty value applies the found category,
 * takes the photo limit and title presence from its flags, and requests its parameters. It always
 * returns false.
 */
package com.talrivik.appsdertom.ui.activity;

import android.text.TextUtils;

import com.talrivik.appsdertom.R;
import com.talrivik.appsdertom.api.ApiService;
import com.talrivik.appsdertom.model.Category;
import com.talrivik.appsdertom.filter.BaseFilter;
import com.talrivik.appsdertom.filter.FilterValidator;

class NewAdvertPriceChangeListener
		implements FilterValidator
{
	final NewAdvertActivity newAdvertActivity;

	NewAdvertPriceChangeListener (NewAdvertActivity activity)
	{
		this.newAdvertActivity = activity;
	}  

	@Override
	public boolean validate (BaseFilter basefilter, String newValue)
	{
		// Removing pendingFields from fields and nulling it means parameter fields from the
		// previous value never stay on screen after a change.
		if (NewAdvertFieldRegistry.getInstance ().pendingFields != null)
		{
			NewAdvertFieldRegistry.getInstance ().fields.removeAll (NewAdvertFieldRegistry.getInstance ().pendingFields);
			NewAdvertFieldRegistry.getInstance ().pendingFields = null;
			newAdvertActivity.refreshFilterViews ();
		}

		if (TextUtils.isEmpty (newValue))
		{
			// The cancel happens only for an existing, unfinished request, and flag 16 is cleared
			// together with it.
			if (newAdvertActivity.categoryParamsRequest != null && !newAdvertActivity.categoryParamsRequest.isFinished ())
			{
				newAdvertActivity.categoryParamsRequest.cancel (true);
				newAdvertActivity.removeLoadingFlag (16);
			}

			// Price is put back only when location is listed and price is not. It is inserted at
			// location's index, so for example with location at index 4, price goes to 4 and
			// location moves to 5.
			if (NewAdvertFieldRegistry.getInstance ().fields.contains (NewAdvertFieldRegistry.getInstance ().locationField)
					&& !NewAdvertFieldRegistry.getInstance ().fields.contains (NewAdvertFieldRegistry.getInstance ().priceField))
			{
				NewAdvertFieldRegistry.getInstance ().fields.add (NewAdvertFieldRegistry.getInstance ().fields.indexOf (NewAdvertFieldRegistry
						.getInstance ().locationField), NewAdvertFieldRegistry.getInstance ().priceField);
				newAdvertActivity.refreshFilterViews ();
			}

			NewAdvertFieldRegistry.getInstance ().priceField.setLabel (newAdvertActivity.getString (R.string.price));

			// With no category chosen, the photo limit falls back to 5.
			newAdvertActivity.photoAdapter.setMaxCount (5);

			// Title is inserted at the description's index, which places it directly before the
			// description.
			if (!NewAdvertFieldRegistry.getInstance ().fields.contains (NewAdvertFieldRegistry.getInstance ().titleField))
			{
				NewAdvertFieldRegistry.getInstance ().fields.add (NewAdvertFieldRegistry.getInstance ().fields.indexOf (NewAdvertFieldRegistry
						.getInstance ().descriptionField), NewAdvertFieldRegistry.getInstance ().titleField);
				newAdvertActivity.refreshFilterViews ();
			}
		}
		else
		{
			Category category = NewAdvertFieldRegistry.getInstance ().categoryField.findCategory (newValue);
			newAdvertActivity.applyFilterValue (category, null, null);
			// The category's own photoLimit replaces the default of 5 used for an empty value.
			newAdvertActivity.photoAdapter.setMaxCount (category.flags.photoLimit);

			// hasTitle decides the title field. It is added before the description if missing, or
			// removed if present and not wanted, and each actual change refreshes the views.
			if (category.flags.hasTitle)
			{
				if (!NewAdvertFieldRegistry.getInstance ().fields.contains (NewAdvertFieldRegistry.getInstance ().titleField))
				{
					NewAdvertFieldRegistry.getInstance ().fields.add (NewAdvertFieldRegistry.getInstance ().fields.indexOf (NewAdvertFieldRegistry
							.getInstance ().descriptionField), NewAdvertFieldRegistry.getInstance ().titleField);
					newAdvertActivity.refreshFilterViews ();
				}
			}
			else if (NewAdvertFieldRegistry.getInstance ().fields.contains (NewAdvertFieldRegistry.getInstance ().titleField))
			{
				NewAdvertFieldRegistry.getInstance ().fields.remove (NewAdvertFieldRegistry.getInstance ().titleField);
				newAdvertActivity.refreshFilterViews ();
			}

			// Flag 16 is raised before the request starts, and the handle is kept in
			// categoryParamsRequest so that a later empty value can cancel it.
			newAdvertActivity.addLoadingFlag (16);
			newAdvertActivity.categoryParamsRequest = ApiService.getInstance ().getCategoryParamsAdd (newAdvertActivity, newValue, null);
		}

		return false;
	}
}
