/*
 * Makes the settings button in the settings screen's action bar toggle that bar's sliding menu
 * instead of running the default ActionBarNavigator behavior.
 */
package com.talrivik.appsdertom.ui.activity;

import android.app.Activity;

import com.talrivik.appsdertom.ui.view.ActionBarNavigator;
import com.talrivik.appsdertom.ui.view.AvitoActionBar;

class SettingsActionBarListener extends ActionBarNavigator {
    final SettingsActivity activity;

    SettingsActionBarListener(SettingsActivity activity, Activity hostActivity, AvitoActionBar actionBar) {
        super(hostActivity, actionBar);
        this.activity = activity;
    }

    @Override
    public void onSettingsClick() {
        activity.actionBar.getSlidingMenu().toggle();
    }
}
