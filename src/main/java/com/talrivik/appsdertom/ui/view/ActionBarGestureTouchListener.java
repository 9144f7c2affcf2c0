/*
 * Touch listener that passes each event to a gesture detector and returns the detector's result.
 */
package com.talrivik.appsdertom.ui.view;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

class ActionBarGestureTouchListener implements View.OnTouchListener {

    final AvitoActionBar actionBar;
    private final GestureDetector gestureDetector;

    ActionBarGestureTouchListener(AvitoActionBar actionBar,
                                         GestureDetector actionBarGestureDetector) {
        this.actionBar = actionBar;
        this.gestureDetector = actionBarGestureDetector;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        // Returning the detector's result leaves touches it did not consume to the view's own
        // touch handling.
        return gestureDetector.onTouchEvent(ev);
    }
}
