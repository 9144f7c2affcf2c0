package com.talrivik.appsdertom.filter;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.talrivik.appsdertom.ui.view.SelectableFilterView;

import java.util.List;

/**
 * Filter with a fixed set of options, shown in a popup dialog for selection.
 */
public abstract class ArrayFilter extends DialogFilter {
	protected List options;
	protected String[] optionLabels;

	/**
	 * Constructs new ArrayFilter.
	 * 
	 * @param value
	 *            initially selected option
	 */
	public ArrayFilter(String value) {
		// Key and items are null here. initOptions runs from the constructor, so subclass field
		// initialisers have not run yet when it is called.
		super(null, null, value, null);
		initOptions();
	}
	
    @Override
    public SelectableFilterView createPopupView(Context context) {
        getLabels(context);
        // getLabels must run first so optionLabels is filled before the label is looked up.
        valueLabel = getValueLabel(); // put value label from array
        return super.createPopupView(context);
    }

    @Override
    protected int getSelectedIndex() {
        return TextUtils.isEmpty(value) ? -1 : options.indexOf(value);
    }

	public void selectOption(int which) {
		final String selectedValue = (String) options.get(which);
		setValueWithLabel(selectedValue, optionLabels[which]);
	}
	
	@Override
	public String getValueLabel() {
		final int index = options.indexOf(value);
		// Null until labels are loaded, or when value is not one of the options.
		return optionLabels == null || index < 0 ? null : optionLabels[index];
	}

	@Override
	public void onItemSelected(DialogInterface dialog, int which) {
		selectOption(which);
		dialog.dismiss();
	}

	protected abstract void initOptions();
}
