package com.talrivik.appsdertom.filter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.talrivik.appsdertom.ui.view.FilterView;
import com.talrivik.appsdertom.ui.view.SelectableFilterView;

import java.util.List;

/**
 * The class for filter, which is a part of search form. It contains a list of
 * items and is used for showing popup dialog for selection.
 */
public class DialogFilter extends BaseFilter implements DialogInterface.OnClickListener {
	protected List items;
	
	public DialogFilter(String key, List items) {
		this(key, items, null, null);
	}

	/**
	 * The click listener opens the dialog.
	 */
	public DialogFilter(String key, List items, String value, String valueLabel) {
		super(key, value, valueLabel);
		this.items = items;
		setClickListener(new FilterClickListener(this));
	}
	
	@Override
	public FilterView createView(Context context) {
		return createPopupView(context);
	}
	
	public SelectableFilterView createPopupView(Context context) {
		SelectableFilterView popupView = new SelectableFilterView(context, this, label);
		popupView.setClosable(!TextUtils.isEmpty(hint));
		view = popupView;
		view.setOnClickListener(clickListener);
		return popupView;
	}

	public void clearAll() {
		reset();
		items = null;
	}

	public List getItems() {
		return items;
	}

	public void setItems(List items) {
		this.items = items;
	}

	/**
	 * Requires a view to exist, since the dialog context comes from it.
	 */
	public void showDialog() {
		final Context context = view.getContext();
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// Subclasses supply the labels and the checked index; -1 checks nothing.
		builder.setSingleChoiceItems(getLabels(context), getSelectedIndex(), this);
		builder.show();
	}

	// 1. Get selected item index
	protected int getSelectedIndex() {
		return -1;
	}

	// 2. Get labels
	public CharSequence[] getLabels(Context context) {
		return null;
	}

	// 3. Get selected item
	public Object getItem(int which) {
		// Null while items is unset; which must be within the bounds of items.
		return items == null ? null : items.get(which);
	}

	// 4. Clicked
	@Override
	public void onClick(DialogInterface dialog, int which) {
		onItemSelected(dialog, which);
	}

	// 5. Process selected item
	public void onItemSelected(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
