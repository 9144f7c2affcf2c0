/*
 * Handles the keyboard action key in the location search field. Only the search action has an
 * effect: it hides the soft keyboard using the search view's window token and clears that view's
 * focus.
 */
package com.talrivik.appsdertom.ui.activity;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

class LocationEditorActionListener implements TextView.OnEditorActionListener {
    final LocationListActivity activity;

    LocationEditorActionListener(LocationListActivity activity) {
	this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId,
				  KeyEvent event) {
	// The search action closes the keyboard and drops focus from the search view.
	if (actionId == EditorInfo.IME_ACTION_SEARCH) {
	    InputMethodManager imm = (InputMethodManager)this.activity
						   .getSystemService
						       (Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(this.activity.searchView
					    .getWindowToken(),
					0);
	    this.activity.searchView.clearFocus();
	}
	// True is returned for every action id, including ones other than search, so every editor
	// action counts as handled here.
	return true;
    }
}
