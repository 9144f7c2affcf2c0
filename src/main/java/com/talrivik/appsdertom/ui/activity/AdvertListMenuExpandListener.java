package com.talrivik.appsdertom.ui.activity;

import com.actionbarsherlock.view.MenuItem;
import com.talrivik.appsdertom.R;

class AdvertListMenuExpandListener implements MenuItem.OnActionExpandListener {
    final AdvertListActivity activity;
    AdvertListMenuExpandListener(AdvertListActivity activity) {
        this.activity = activity;
    }

    /**
     * Sets search query to current action bar title on search click
     */
    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        // The icon is replaced with a transparent drawable while the search item is expanded.
        activity.getSupportActionBar().setIcon(android.R.color.transparent);

        // The title is copied into the box only when it holds a query rather than the plain screen
        // title.
        if(activity.actionBarQueryActive) {
            // Delay search query text change
            activity.searchView.postDelayed(new AdvertListExpandRunnable(this), 10);
        }

        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        // Clear suggestions
        activity.searchView.getSuggestionsAdapter().changeCursor(null);
        // The icon hidden on expand comes back.
        activity.getSupportActionBar().setIcon(R.drawable.logo_action_bar);
        // Returning true lets the collapse proceed.
        return true;
    }
}
