package com.talrivik.appsdertom.filter;

import android.content.Context;
import android.content.DialogInterface;

import com.talrivik.appsdertom.model.Category;

import java.util.List;

public class RegionFilter extends DialogFilter {
	private Category selectedCategory;
	
	public RegionFilter(String key, List items) {
		super(key, items);
	}
	
	public RegionFilter(String key, List categories, String value, String valueLabel) {
		super(key, categories, value, valueLabel);
	}

	@Override
	protected int getSelectedIndex() {
		return Category.indexOfId(items, getValue());
	}

	@Override
	public CharSequence[] getLabels(Context context) {
		return items != null 
				? Category.namesArray(items) 
						: null;
	}
	
	@Override
	public void onItemSelected(DialogInterface dialog, int which) {
		final Category category = (Category) getItem(which);
		// Picking the current category again leaves the value and view untouched.
		if (!category.id.equals(getValue())) {
			setValueWithLabel(category.id, category.name);
		}
		dialog.dismiss();
	}

	@Override
	public void reset() {
		// Clearing the cache keeps getSelectedCategory from returning the previous category after
		// a reset.
		super.reset();
		selectedCategory = null;
	}

	public Category getSelectedCategory() {
		if (selectedCategory == null || !selectedCategory.id.equals(getValue())) {
			selectedCategory = findCategory(getValue());
		}
		return selectedCategory;
	}
	
	/**
	 * Reuses selectedCategory when its id matches, otherwise searches items; null while items is
	 * unset.
	 */
	public Category findCategory(String id) {
		if (items != null) {
			return selectedCategory != null && selectedCategory.id.equals(id) 
					? selectedCategory // cached
							: Category.findById(items, id);
		}
		return null;
	}
}
