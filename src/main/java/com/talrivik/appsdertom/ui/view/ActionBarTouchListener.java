/*
 * Touch listener that feeds every event to a gesture detector but consumes all touches, whatever
 * the detector does with them.
 */
package com.talrivik.appsdertom.ui.view;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

class ActionBarTouchListener implements View.OnTouchListener {

    final AvitoActionBar actionBar;
    private final GestureDetector gestureDetector;

    ActionBarTouchListener(AvitoActionBar actionBar,
                                  GestureDetector actionBarGestureDetector) {
        this.actionBar = actionBar;
        this.gestureDetector = actionBarGestureDetector;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);
        // Returning true keeps the view's own touch handling from ever running on these events.
        return true;
    }
}
