/*
 * Free-text filter edited in an EditableFilterView, with an optional label suffix and a unit
 * appended to the displayed value.
 */
package com.talrivik.appsdertom.filter;

import android.content.Context;
import android.text.TextUtils;

import com.talrivik.appsdertom.ui.view.EditableFilterView;
import com.talrivik.appsdertom.ui.view.FilterView;

public class TextFilter extends BaseFilter {
	private String unit;
	private String suffix;
	private int valueGravity;
	protected boolean multiline;
	
	public TextFilter(String key, String value) {
		this(key, value, false);
	}
	
	public TextFilter(String key, String value, boolean multiline) {
		// The initial value doubles as its own label.
		super(key, value, value);
		this.multiline = multiline;
	}
	
	/**
	 * Stores the suffix first so the overridden setLabel below appends it.
	 */
	public void setLabelAndSuffix(String label, String suffix) {
		this.suffix = suffix;
		setLabel(label);
	}

	public void setUnit(String price_unit) {
		this.unit = price_unit;
	}
	
	public void setValueGravity(int gravity) {
		this.valueGravity = gravity;
	}
	
	@Override
	public void setLabel(String label) {
		// Appends any suffix, e.g. label Price with suffix ":" gives "Price:"; with no suffix the
		// label passes through.
		super.setLabel(!TextUtils.isEmpty(suffix) ? new StringBuilder(String.valueOf(label)).append(suffix).toString() : label);
	}

	@Override
	public FilterView createView(Context context) {
		// Input type, IME options, unit and gravity are read here, so their setters must run
		// before the view is created.
		EditableFilterView editView = new EditableFilterView(context, this, label, inputType, imeOptions, unit, multiline);
		editView.setValueLabelGravity(valueGravity);
		view = editView;
		return view;
	}

	@Override
	public String getDisplayValue() {
		// The value label, a space and the unit, e.g. 500 with the unit kg gives "500 kg"; with no
		// unit, the value label alone.
		if (unit == null) {
			return String.valueOf(getValueLabel());
		}
		return new StringBuilder(String.valueOf(getValueLabel())).append(" ").append(unit).toString();
	}
	
	
}
