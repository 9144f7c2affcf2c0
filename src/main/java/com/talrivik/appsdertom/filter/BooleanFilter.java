/*
 * Yes/no filter storing its state as the strings "true" or "false" and adding to the query only
 * while checked.
 */
package com.talrivik.appsdertom.filter;

import android.content.Context;
import android.util.Pair;

import com.talrivik.appsdertom.R;
import com.talrivik.appsdertom.ui.view.BooleanFilterView;
import com.talrivik.appsdertom.ui.view.FilterView;

public class BooleanFilter extends BaseFilter {
	protected String yesLabel;
	protected String noLabel;
	
	public BooleanFilter(String key, boolean value) {
		super(key, value ? "true" : "false");
	}

	@Override
	public FilterView createView(Context context) {
		return createYesNoView(context);
	}

	public BooleanFilterView createYesNoView(Context context) {
		view = new BooleanFilterView(context, this, label);
		yesLabel = context.getString(R.string.yes);
		noLabel = context.getString(R.string.no);
		return (BooleanFilterView) view;
	}
	
	/**
	 * Shows the filter's own label rather than a value label.
	 */
	@Override
	public String getDisplayValue() {
		return getLabel();
	}

	/**
	 * An unchecked filter yields null, so "false" is never sent; a checked one gives the key with
	 * "true".
	 */
	@Override
	public Pair toPair() {
		return "true".equals(value) ? super.toPair() : null;
	}

	public boolean isChecked() {
		return "true".equals(getValue());
	}
}
