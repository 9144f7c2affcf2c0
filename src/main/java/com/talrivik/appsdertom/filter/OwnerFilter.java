/*
 * Three-option owner filter whose chosen option itself becomes the query key, with the value
 * "true".
 */
package com.talrivik.appsdertom.filter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.talrivik.appsdertom.R;

import java.util.ArrayList;

public class OwnerFilter extends ArrayFilter {

	public OwnerFilter() {
		this(null);
	}

	public OwnerFilter(String value) {
		super(value);
	}
	
	protected void initOptions() {
		options = new ArrayList(3);
		options.add("allOwners");
		options.add("privateOnly");
		options.add("companyOnly");
	}
	
	@Override
	public Pair toPair() {
		// For example privateOnly gives the pair privateOnly to "true"; allOwners, an empty value
		// or any other string gives null.
		return !TextUtils.isEmpty(value)
				&& !value.equals("allOwners")
				&& (value.equals("privateOnly")
						|| value.equals("companyOnly")) ? new Pair<String, String>(value, "true") : null;
	}

	@Override
	public CharSequence[] getLabels(Context context) {
		// Loaded once; the resource array's order must match options, since labels pair with
		// options by index.
		if (optionLabels == null) {
			optionLabels = context.getResources().getStringArray(R.array.owner_filter_labels);
		}
		return optionLabels;
	}
}
