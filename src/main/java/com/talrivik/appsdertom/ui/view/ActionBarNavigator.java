/*
 * Implements the action bar callbacks by starting another screen and finishing the current
 * activity. Menu rows 0, 1 and 2 open the category list, the saved searches and the favorites. The
 * location, settings and new-advert buttons each open their own screen. Intents are built on the
 * application context, while the held activity starts them and is then finished.
 */
package com.talrivik.appsdertom.ui.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.talrivik.appsdertom.AvitoApp;
import com.talrivik.appsdertom.ui.activity.CategoryListActivity;
import com.talrivik.appsdertom.ui.activity.FavoritesActivity;
import com.talrivik.appsdertom.ui.activity.LocationListActivity;
import com.talrivik.appsdertom.ui.activity.NewAdvertActivity;
import com.talrivik.appsdertom.ui.activity.SavedSearchActivity;
import com.talrivik.appsdertom.ui.activity.SettingsActivity;

public class ActionBarNavigator implements ActionBarCallbacks{
    private Activity activity;
    private AvitoActionBar actionBar;


    public ActionBarNavigator(Activity activity, AvitoActionBar actionBar) {
        this.activity = activity;
        this.actionBar = actionBar;
    }

    @Override
    public void onItemSelected(int position, View view) {

        Intent intent = null;
        // Only positions 0 to 2 get an intent, so the menu's row order must match these cases.
        switch (position) {
            case 0:
                intent = new Intent(AvitoApp.getAppContext(), CategoryListActivity.class);
                break;
            case 1:
                intent = new Intent(AvitoApp.getAppContext(), SavedSearchActivity.class);
                break;
            case 2:
                intent = new Intent(AvitoApp.getAppContext(), FavoritesActivity.class);
                break;
        }
        activity.finish();
        activity.startActivity(intent);

    }

    @Override
    public void onLocationClick() {
        // Toggles the sliding menu before leaving, and passes the boolean extra
        // save_location_byitself as true to the location list.
        actionBar.getSlidingMenu().toggle();
        Intent intent = new Intent(AvitoApp.getAppContext(), LocationListActivity.class);
        intent.putExtra("save_location_byitself", true);
        activity.startActivity(intent);
        activity.finish();
    }

    @Override
    public void onSettingsClick() {
        Intent settings = new Intent(AvitoApp.getAppContext(), SettingsActivity.class);
        activity.startActivity(settings);
        activity.finish();
    }

    @Override
    public void onNewAdvertClick() {
        Intent newAdvert = new Intent(AvitoApp.getAppContext(), NewAdvertActivity.class);
        activity.startActivity(newAdvert);
        activity.finish();
    }
}
