package com.talrivik.appsdertom.ui.activity;

import android.view.View;

class AdvertListFocusListener implements View.OnFocusChangeListener {
    final AdvertListActivity activity;

    AdvertListFocusListener(AdvertListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Collapse the search action view when the search view loses focus
        if(!hasFocus) {
            // Any loss of focus collapses the search item; gaining focus changes nothing.
            activity.searchMenuItem.collapseActionView();
        }
    }
}
