/*
 * Holds one search-form filter as a key, a raw value and an optional display label, and keeps an
 * attached FilterView in step with them. Every value change funnels through updateValue, where an
 * optional FilterValidator can veto it; subclasses build the view in createView and may reshape
 * the query parameter in toPair.
 */
package com.talrivik.appsdertom.filter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.talrivik.appsdertom.ui.view.FilterView;

public abstract class BaseFilter {
	protected String key;
	protected String value;
	protected String valueLabel;
	protected String label;
	protected String hint;
	protected FilterView view;
	protected int inputType;
	/**
	 * Set by setMaxFilter and setMinFilter so a filter can bound its choices by a partner filter's
	 * value.
	 */
	protected BaseFilter maxFilter;
	protected BaseFilter minFilter;
	protected View.OnClickListener clickListener;
	protected int imeOptions = EditorInfo.IME_ACTION_UNSPECIFIED;
	private FilterValidator validator;
	
	public BaseFilter(String key, String value) {
		this(key, value, null);
	}
	
	public BaseFilter(String key, String value, String valueLabel) {
		this.key = key;
		setValueWithLabel(value, valueLabel);
	}

	public String getKey() {
		return key;
	}

	public void setLabel(String label) {
		this.label = label;
		if (view != null) {
			view.setKeyLabel(label);
		}
	}
	
	public String getLabel() {
		return label;
	}
	
	public boolean setValue(String value) {
		return setValueWithLabel(value, null);
	}
	
	public boolean setValueWithLabel(String value, String label) {
		return updateValue(value, label, true);
	}

	/**
	 * The validator returns true to reject, so with none every value is accepted; a rejected value
	 * leaves the fields unchanged and returns false. Passing false for updateView stores the value
	 * without pushing it to the view.
	 */
	public boolean updateValue(String value, String label, boolean updateView) {
		boolean valueChanged;
		if (validator == null || !validator.validate(this, value)) {
			this.value = value;
			valueLabel = label;
			if (view != null && view.isSelectable() && updateView) {
				view.onValueChanged(this.value, valueLabel);
			}
			valueChanged = true;
		} else {
			valueChanged = false;
		}
		return valueChanged;
	}

	public String getValueLabel() {
		return valueLabel;
	}

	public abstract FilterView createView(Context context);

	/**
	 * Acts only when key and value are both non-empty; the clearing goes through setValue, so a
	 * validator still applies.
	 */
	public void reset() {
		if (hasValue()) {
			setValue(null);
			if (view != null) {
				view.reset();
			}
		}
	}

	/**
	 * An empty key means the filter never counts as set, whatever its value.
	 */
	public boolean hasValue() {
		return !TextUtils.isEmpty(key) && !TextUtils.isEmpty(value);
	}

	public FilterView getView() {
		return view;
	}

	public void detachView() {
		view = null;
	}

	public String getValue() {
		return value;
	}

	public void setInputType(int inputType) {
		this.inputType = inputType;
	}
	
	/**
	 * Null when key or value is empty, so callers can skip unset filters.
	 */
	public Pair toPair() {
		return !TextUtils.isEmpty(key) && !TextUtils.isEmpty(value) 
				? new Pair<String, String>(key, value) 
						: null;
	}

	public void setValidator(FilterValidator validator) {
		this.validator = validator;
	}
	
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder()
		.append("Filter").append("[")
		.append("key=").append(key).append(", ")
		.append("label=").append(label).append(", ")
		.append("value=").append(value).append("]");
		return sb.toString();
	}

	public void setClickListener(View.OnClickListener clicklistener) {
		this.clickListener = clicklistener;
	}
	
	public CharSequence getHint() {
		return hint;
	}
	
	public void setHint(String hint) {
		this.hint = hint;
	}

	public String getDisplayValue() {
		return valueLabel;
	}


	/**
	 * Hash and equality use only the key, plus the exact class in equals, so same-class filters
	 * with one key are equal whatever their values.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((key == null) ? 0 : key.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		BaseFilter other = (BaseFilter) obj;
		if (key == null) {
			if (other.key != null)
				return false;
		} else if (!key.equals(other.key))
			return false;
		return true;
	}

	public boolean isEditable() {
		return false;
	}

	public void setMaxFilter(BaseFilter maxPriceFilter) {
		this.maxFilter = maxPriceFilter;
	}

	public void setMinFilter(BaseFilter minPriceFilter) {
		this.minFilter = minPriceFilter;
	}

	public void setImeOptions(int imeOptions) {
		this.imeOptions = imeOptions;
	}
}
