/*
 * Builds an ActionMenuItem with a null context and title and with group, order and category all 0,
 * so it carries nothing but the home item id.
 */
package com.talrivik.appsdertom.ui.view;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;

/**
 * The item the action bar hands to its activity's onOptionsItemSelected when the home button is
 * tapped. Only its id is read, and it is android.R.id.home.
 */
class HomeMenuItem extends ActionMenuItem {

    HomeMenuItem() {
        super(null, 0, android.R.id.home, 0, 0, null);
    }
}
