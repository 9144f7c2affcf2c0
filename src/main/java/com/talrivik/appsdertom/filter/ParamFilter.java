/*
 * Dialog filter for a category parameter whose choices are ParamValue items, sent as params[id].
 * When a min or max partner filter has a value, getLabels keeps only options on the matching side
 * of its number and stores them in visibleOptions, which getSelectedIndex and onItemSelected then
 * index into. addChild builds a tree of dependent filters, forwarding each child to the ancestors.
 */
package com.talrivik.appsdertom.filter;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.talrivik.appsdertom.R;
import com.talrivik.appsdertom.model.CategoryParams;
import com.talrivik.appsdertom.model.ParamValue;
import com.talrivik.appsdertom.ui.view.SelectableFilterView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Класс для обработки параметров категории со значениями из списка.
 */
public class ParamFilter extends DialogFilter implements ParamSource {
	
	private static final String TAG = ParamFilter.class.getSimpleName();
	private ParamFilter parentFilter;
	private LinkedList children;
	/**
	 * Non-null only while getLabels has narrowed the list; dialog positions then refer to this
	 * list instead of items.
	 */
	private List visibleOptions;

	private CategoryParams param;

	public ParamFilter(CategoryParams param) {
		this(param, null);
	}
	
	public ParamFilter(CategoryParams param, String value) {
		super(param.id, param.values, value, CategoryParams.nameOfValue(param.values, value));
		setLabel(param.title);
		this.param = param;
	}

	@Override
	public CategoryParams getParam() {
		return param;
	}

	/**
	 * Формирует пару KV для добавления в запрос.
	 */
	@Override
	public Pair toPair() {
		// For example key color and value red give params[color] to red.
		return !TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)
				? new Pair<String, String>("params[" + key + "]", value)
						: null;
	}

	@Override
	protected int getSelectedIndex() {
		// showDialog evaluates getLabels before this argument, so visibleOptions already matches
		// the labels on screen.
		return CategoryParams.indexOfValue(visibleOptions != null ? visibleOptions : items, getValue());
	}

	@Override
	public CharSequence[] getLabels(Context context) {
		if (items != null) {
			// The min filter takes precedence; if its label does not parse, the max filter is not
			// consulted and all items show.
			if (minFilter != null && minFilter.hasValue()) {
				final float min = parsePrice(minFilter.getValueLabel());
				// For example, a min label of "1 000" parses to 1000, so options "500", "1 500"
				// and "> 2000" narrow to the last two.
				if (min != -1) {
					visibleOptions = new ArrayList();
					for (int i = 0; i < items.size(); i++) {
						final ParamValue option = (ParamValue) items.get(i);
						float max = parsePrice(option.label);
						if (max >= min) {
							visibleOptions.add(option);
						}
					}
					return CategoryParams.valueNames(visibleOptions);
				}
			} else if (maxFilter != null && maxFilter.hasValue()) {
				final float max = parsePrice(maxFilter.getValueLabel());
				if (max != -1) {
					visibleOptions = new ArrayList();
					for (int i = 0; i < items.size(); i++) {
						final ParamValue option = (ParamValue) items.get(i);
						float min = parsePrice(option.label);
						if (min <= max) {
							visibleOptions.add(option);
						}
					}
					return CategoryParams.valueNames(visibleOptions);
				}
			}
			visibleOptions = null;
			return CategoryParams.valueNames(items);
		}
		return null;
	}

	/**
	 * Strips spaces before parsing, so "1 500" becomes 1500; unparsable text holding ">" counts as
	 * the largest float, anything else as -1.
	 */
	private float parsePrice(String string) {
		String value = new String(string);
		if (value.contains(" ")) {
			value = value.replace(" ", "");
		}
		try {
			return Float.parseFloat(value);
		} catch (NumberFormatException e) {
			if (value.contains(">")) {
				return Float.MAX_VALUE;
			}
			return -1;
		}
	}

	@Override
	public SelectableFilterView createPopupView(Context context) {
		final String notChosenStr = context.getString(R.string.not_chosen);
		setHint(notChosenStr);
		SelectableFilterView popupView = new SelectableFilterView(context, this, label);
		// The hint is always the not-chosen text, so the view is closable whenever that resource
		// is non-empty.
		popupView.setClosable(!TextUtils.isEmpty(notChosenStr));
		view = popupView;
		view.setOnClickListener(clickListener);
		return popupView;
	}

	/**
	 * Recursion through parentFilter adds the child to every ancestor known now; children added
	 * before this filter had a parent stay only here.
	 */
	public void addChild(BaseFilter filter) {
		if (children == null) {
			children = new LinkedList();
		}
		children.add(filter);
		if (parentFilter != null) {
			parentFilter.addChild(filter);
		}
		if (filter instanceof ParamFilter) {
			((ParamFilter) filter).setParentFilter(this);
		}
	}

	private void setParentFilter(ParamFilter parent) {
		this.parentFilter = parent;
	}

	public LinkedList getChildren() {
		return children;
	}

	public void clearChildren() {
		children.clear();
		children = null;
	}

	@Override
	public void onItemSelected(DialogInterface dialog, int which) {
		// Taking from visibleOptions keeps which aligned with the narrowed labels shown.
		final ParamValue selectedOption = visibleOptions != null ? (ParamValue) visibleOptions.get(which) : (ParamValue) getItem(which);
		if (selectedOption != null && !selectedOption.id.equals(getValue())) {
			setValueWithLabel(selectedOption.id, selectedOption.label);
			Log.i(TAG, "ParamValue=" + selectedOption);
		}
		dialog.dismiss();
	}
	
	public ParamValue findOption(String id) {
		return CategoryParams.findValueById(items, id);
	}

	@Override
	public boolean setValue(String value) {
		return super.setValueWithLabel(value, CategoryParams.nameOfValue(items, value));
	}

	@Override
	public boolean isEditable() {
		return param.required;
	}

	@Override
	public void clearAll() {
		super.clearAll();
		visibleOptions = null;
	}

}
