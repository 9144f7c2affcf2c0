/*
 * Handles a sliding menu row click. The adapter records the row as selected before the bar's
 * listener, if there is one, is told the position and row view.
 */
package com.talrivik.appsdertom.ui.view;

import android.view.View;
import android.widget.AdapterView;

class ActionBarItemClickListener implements AdapterView.OnItemClickListener {

    final AvitoActionBar actionBar;

    ActionBarItemClickListener(AvitoActionBar actionBar) {
        this.actionBar = actionBar;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        actionBar.menuAdapter.setSelectedPosition(position);
        if (actionBar.listener != null) {
            actionBar.listener.onItemSelected(position, view);
        }
    }
}
