/*
 * Copies the action bar title into the search view as its query without submitting it; the menu
 * expand listener posts this with a short delay.
 */
package com.talrivik.appsdertom.ui.activity;

class AdvertListExpandRunnable implements Runnable {
    final AdvertListMenuExpandListener listener;

    AdvertListExpandRunnable(AdvertListMenuExpandListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // Update query text
        CharSequence query = listener.activity.actionBar.getTitle();
        listener.activity.searchView.setQuery(query, false);
    }
}
