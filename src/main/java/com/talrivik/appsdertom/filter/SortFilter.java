/*
 * Two-option sort filter that defaults to sortByDate and adds a query pair only for sortByPrice.
 */
package com.talrivik.appsdertom.filter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.talrivik.appsdertom.R;

import java.util.ArrayList;

public class SortFilter extends ArrayFilter {

	public SortFilter() {
		this("sortByDate");
	}

	public SortFilter(String value) {
		super(value);
	}

	protected void initOptions() {
		options = new ArrayList(2);
		options.add("sortByDate");
		options.add("sortByPrice");
	}

	@Override
	public Pair toPair() {
		// Only sortByPrice gives a pair, sortByPrice to "true"; date sort, the default, sends
		// nothing.
		return !TextUtils.isEmpty(value)
				&& !value.equals("sortByDate")
				&& value.equals("sortByPrice") ? new Pair<String, String>(value, "true") : null;
	}

	@Override
	public CharSequence[] getLabels(Context context) {
		// Labels load once and pair with options by index.
		if (optionLabels == null) {
			optionLabels = context.getResources().getStringArray(R.array.sort_filter_labels);
		}
		return optionLabels;
	}

}
