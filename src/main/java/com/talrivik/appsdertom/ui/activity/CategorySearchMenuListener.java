/*
 * Swaps the action-bar icon while the search item is expanded. Expanding hides the icon with a
 * transparent color, and collapsing clears the suggestion list and puts the logo back.
 */
package com.talrivik.appsdertom.ui.activity;

import com.actionbarsherlock.view.MenuItem;
import com.talrivik.appsdertom.R;

class CategorySearchMenuListener implements MenuItem.OnActionExpandListener {
    final CategoryListActivity activity;

    CategorySearchMenuListener(CategoryListActivity activity) {
	this.activity = activity;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
	this.activity.getSupportActionBar()
	    .setIcon(android.R.color.transparent);
	return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
	// Clearing the cursor keeps old suggestions from showing the next time the search expands.
	this.activity.searchView.getSuggestionsAdapter().changeCursor(null);
	// The icon hidden on expand comes back.
	this.activity.getSupportActionBar().setIcon(R.drawable.logo_action_bar);
	return true;
    }
}
