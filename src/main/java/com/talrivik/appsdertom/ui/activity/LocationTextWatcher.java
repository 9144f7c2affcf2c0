/*
 * Reruns the location lookup on each text change. Any request still running is cancelled first, so
 * only the newest answer fills the list. Non-blank text starts a search. Blank text loads the top
 * locations when the adapter holds none. Otherwise it shows the held list again, without a
 * request.
 */
package com.talrivik.appsdertom.ui.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.talrivik.appsdertom.api.ApiService;

class LocationTextWatcher implements TextWatcher {
    final LocationListActivity activity;

    LocationTextWatcher(LocationListActivity activity) {
	this.activity = activity;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
			      int count) {
	if (this.activity.request != null
	    && !this.activity.request.isFinished())
	    this.activity.request.cancel(true);
	// Both checks are needed: the first rejects null or empty text, and the second rejects spaces
	// only, so "  " goes to the other branches; those branches dereference locationAdapter, so it
	// must exist before the field is edited.
	if (!TextUtils.isEmpty(s) && !TextUtils.isEmpty(s.toString().trim())) {
	    this.activity.listContent.setVisibility(View.GONE);
	    this.activity.progressView.setVisibility(View.VISIBLE);
	    this.activity.request
		= ApiService.getInstance().searchLocations(this.activity,
							   s.toString());
	} else if (this.activity.locationAdapter.isItemsEmpty()) {
	    this.activity.listContent.setVisibility(View.GONE);
	    this.activity.progressView.setVisibility(View.VISIBLE);
	    this.activity.request
		= ApiService.getInstance()
		      .getTopLocations(this.activity, null);
	} else {
	    // With blank text and items already held, no request is needed; the adapter is reset with
	    // a null filter and set on the list again.
	    this.activity.progressView.setVisibility(View.GONE);
	    this.activity.listContent.setVisibility(View.VISIBLE);
	    this.activity.setListAdapter
		(this.activity.locationAdapter.setFilteredItems(null));
	}
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
				  int after) {
	/* empty */
    }

    @Override
    public void afterTextChanged(Editable s) {
	/* empty */
    }
}
