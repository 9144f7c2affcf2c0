/*
 * Routes action bar item selections for the saved-search screen: position 1 toggles the sliding
 * menu of the activity's action bar, and every other position goes to the default
 * ActionBarNavigator handling.
 */
package com.talrivik.appsdertom.ui.activity;

import android.app.Activity;
import android.view.View;

import com.talrivik.appsdertom.ui.view.ActionBarNavigator;
import com.talrivik.appsdertom.ui.view.AvitoActionBar;

class SavedSearchActionBarListener extends ActionBarNavigator {
    final SavedSearchActivity activity;

    SavedSearchActionBarListener(SavedSearchActivity activity, Activity hostActivity, AvitoActionBar actionBar) {
        super(hostActivity, actionBar);
        this.activity = activity;
    }

    @Override
    public void onItemSelected(int position, View actionBarView) {
        if(position != 1) {
            super.onItemSelected(position, actionBarView);
        } else {
            activity.actionBar.getSlidingMenu().toggle();
        }
    }
}
