/*
 * Callbacks the action bar raises for location, menu row, new-advert and settings clicks.
 */
package com.talrivik.appsdertom.ui.view;

import android.view.View;

public interface ActionBarCallbacks {

    public void onLocationClick();

    public void onItemSelected(int position, View view);

    public void onNewAdvertClick();

    public void onSettingsClick();
}
