/*
 * Handles clicks on the action bar's buttons. It first clears any chosen row in the sliding menu
 * list and the menu adapter's selection, then forwards the click to the bar's listener according
 * to the clicked view's id.
 */
package com.talrivik.appsdertom.ui.view;

import android.view.View;
import android.widget.ListView;

import com.talrivik.appsdertom.R;

class ActionBarClickListener implements View.OnClickListener {

    final AvitoActionBar actionBar;

    ActionBarClickListener(AvitoActionBar actionBar) {
        this.actionBar = actionBar;
    }

    @Override
    public void onClick(View v) {
        final ListView menuList = (ListView) actionBar.slidingMenu.getMenu()
                .findViewById(R.id.sliding_menu_list);
        // Checks INVALID_POSITION rather than a real row, so no menu entry stays marked as chosen.
        menuList.setItemChecked(ListView.INVALID_POSITION, true);

        actionBar.menuAdapter.resetSelection();

        if (actionBar.listener != null) {
            switch (v.getId()) {
                case R.id.add_advert_btn:
                    actionBar.listener.onNewAdvertClick();
                    break;

                case R.id.location_view:
                    actionBar.listener.onLocationClick();
                    break;

                case R.id.settings_btn:
                    actionBar.listener.onSettingsClick();
            }
        }
    }
}
