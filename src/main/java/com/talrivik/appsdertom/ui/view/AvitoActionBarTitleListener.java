/*
 * Each time the sliding menu opens, refreshes the action bar's location text from the saved
 * location preferences, or from their default name, so the text reflects later changes.
 */
package com.talrivik.appsdertom.ui.view;

import com.talrivik.appsdertom.AvitoApp;
import com.talrivik.appsdertom.util.LocationPreferences;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

class AvitoActionBarTitleListener implements SlidingMenu.OnOpenListener {

    final AvitoActionBar actionBar;

    AvitoActionBarTitleListener(AvitoActionBar actionBar) {
        this.actionBar = actionBar;
    }

    @Override
    public void onOpen() {
        actionBar.locationView.setText(LocationPreferences.getLocationNameOrDefault(AvitoApp.getAppContext(), true));
    }
}
