/*
 * Gesture listener that toggles the sliding menu on a fling with negative horizontal velocity,
 * that is, toward the left.
 */
package com.talrivik.appsdertom.ui.view;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

class SlidingMenuFlingListener extends GestureDetector.SimpleOnGestureListener {
    private SlidingMenu slidingMenu;

    public SlidingMenuFlingListener(SlidingMenu slidingMenu) {
        this.slidingMenu = slidingMenu;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if(velocityX < 0) {
            slidingMenu.toggle();
        }
        // Every fling is reported as handled, including rightward ones that change nothing.
        return true;
    }
}
