/*
 * Collapses the search action view when the search field loses focus, so the expanded search
 * closes once focus moves elsewhere.
 */
package com.talrivik.appsdertom.ui.activity;

import android.view.View;

class CategorySearchFocusListener implements View.OnFocusChangeListener {
    final CategoryListActivity activity;

    CategorySearchFocusListener(CategoryListActivity activity) {
	this.activity = activity;
    }

    @Override
    public void onFocusChange(View caller, boolean hasFocus) {
	if (!hasFocus)
	    this.activity.searchMenuItem.collapseActionView();
    }
}
