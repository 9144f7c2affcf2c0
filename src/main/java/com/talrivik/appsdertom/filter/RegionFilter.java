package com.talrivik.appsdertom.filter;

import android.content.Context;
import android.content.DialogInterface;

import com.talrivik.appsdertom.model.Category;

import java.util.List;

public class RegionFilter extends DialogFilter {
	private Category selectedRegion;
	
	public RegionFilter(String label, List items) {
		super(label, items);
	}
	
	public RegionFilter(String label, List regions, String value, String valueLabel) {
		super(label, regions, value, valueLabel);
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
		final Category region = (Category) getItem(which);
		// Picking the current region again leaves the value and view untouched.
		if (!region.id.equals(getValue())) {
			setValueWithLabel(region.id, region.name);
		}
		dialog.dismiss();
	}

	@Override
	public void reset() {
		// Clearing the cache keeps getSelectedRegion from returning the previous region after a
		// reset.
		super.reset();
		selectedRegion = null;
	}

	public Category getSelectedRegion() {
		if (selectedRegion == null || !selectedRegion.id.equals(getValue())) {
			selectedRegion = findRegion(getValue());
		}
		return selectedRegion;
	}
	
	/**
	 * Reuses selectedRegion when its id matches, otherwise searches items; null while items is
	 * unset.
	 */
	public Category findRegion(String id) {
		if (items != null) {
			return selectedRegion != null && selectedRegion.id.equals(id) 
					? selectedRegion // cached
							: Category.findById(items, id);
		}
		return null;
	}
}
