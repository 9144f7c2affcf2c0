package com.talrivik.appsdertom.ui.activity;

import android.view.KeyEvent;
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
	// 3 is the IME "search" action, which closes the keyboard and drops focus from the search
	// view.
	if (actionId == 3) {
	    InputMethodManager imm = (InputMethodManager)this.activity
						   .getSystemService
						       ("input_method");
	    imm.hideSoftInputFromWindow(this.activity.searchView
					    .getWindowToken(),
					0);
	    this.activity.searchView.clearFocus();
	}
	// Returns true for every action, so the IME never falls back to its default handling.
	return true;
    }
}
