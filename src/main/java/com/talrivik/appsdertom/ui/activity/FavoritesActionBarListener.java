/*
 * On the favorites screen, navigation position 2 toggles the sliding menu instead of navigating.
 * Every other position is left to the shared navigator.
 */
package com.talrivik.appsdertom.ui.activity;

import android.app.Activity;
import android.view.View;

import com.talrivik.appsdertom.ui.view.ActionBarNavigator;
import com.talrivik.appsdertom.ui.view.AvitoActionBar;

class FavoritesActionBarListener extends ActionBarNavigator {
    final FavoritesActivity activity;

    FavoritesActionBarListener(FavoritesActivity activity, Activity owner,
                               AvitoActionBar actionBar) {
        super(owner, actionBar);
	this.activity = activity;
    }

    @Override
    public void onItemSelected(int position, View caller) {
	// Position 2 never reaches the base navigator from this listener.
	if (position != 2)
	    super.onItemSelected(position, caller);
	else
	    this.activity.actionBar.getSlidingMenu().toggle();
    }
}
