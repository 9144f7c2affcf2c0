/*
 * Handles action-bar navigation picks for the category list. Position 0 toggles the sliding menu
 * and, if no categories are loaded yet, asks the API for them. Every other position goes to the
 * shared navigator.
 */
package com.talrivik.appsdertom.ui.activity;

import android.app.Activity;
import android.view.View;

import com.talrivik.appsdertom.api.ApiService;
import com.talrivik.appsdertom.ui.view.ActionBarNavigator;
import com.talrivik.appsdertom.ui.view.AvitoActionBar;

class CategoryActionBarListener extends ActionBarNavigator {
    final CategoryListActivity activity;

    CategoryActionBarListener(CategoryListActivity activity, Activity owner,
                              AvitoActionBar actionBar) {
        super(owner, actionBar);
	this.activity = activity;
    }

    @Override
    public void onItemSelected(int position, View caller) {
	if (position == 0) {
	    this.activity.actionBar.getSlidingMenu().toggle();
	    // A null or empty adapter means categories have not arrived, so a request starts and the
	    // progress view takes the list's place until it returns.
	    if (this.activity.categoryAdapter == null
		|| this.activity.categoryAdapter.isEmpty()) {
		ApiService.getInstance().getCategories
		    (this.activity, null);
		this.activity.progressView.setVisibility(View.VISIBLE);
		this.activity.getListView().setVisibility(View.GONE);
	    }
	} else
	    super.onItemSelected(position, caller);
    }
}
