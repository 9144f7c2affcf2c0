/*
 * Lets every key event on the view pass through unhandled, because onKey always returns false.
 */
package com.talrivik.appsdertom.ui.activity;

import android.view.KeyEvent;
import android.view.View;

class AdvertListKeyListener implements View.OnKeyListener {
    final AdvertListActivity activity;

    AdvertListKeyListener(AdvertListActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return false;
    }
}
