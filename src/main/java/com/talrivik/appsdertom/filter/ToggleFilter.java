package com.talrivik.appsdertom.filter;

import android.text.TextUtils;

import java.util.List;

public class ToggleFilter extends DialogFilter {
	private boolean reversed;
	private String savedValue;
	private String savedLabel;

	public ToggleFilter(String label, List items) {
		super(label, items);
	}

	/**
	 * Remembers the selection and the neg flag, then stores dependedValue, falling back to the
	 * selection when dependedValue is empty.
	 */
	public boolean applyValue(String selectedValue, String selectedValueLabel, String dependedValue, String dependedValueLabel, boolean neg) {
		reversed = neg;
		savedValue = selectedValue;
		savedLabel = selectedValueLabel;
		if (TextUtils.isEmpty(dependedValue) || TextUtils.isEmpty(dependedValue)) {
			dependedValue = savedValue;
			dependedValueLabel = savedLabel;
		}
		return super.setValueWithLabel(dependedValue, dependedValueLabel);
	}

	public boolean isReversed() {
		return reversed;
	}
	
	@Override
	public void reset() {
		// Saved state is cleared before super.reset, which does nothing when no value is set.
		reversed = false;
		savedValue = null;
		savedLabel = null;
		super.reset();
	}

	public String getSavedValue() {
		return savedValue;
	}

	public String getSavedLabel() {
		return savedLabel;
	}
}
