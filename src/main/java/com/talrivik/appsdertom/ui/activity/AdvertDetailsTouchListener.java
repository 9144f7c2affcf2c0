/*
 * Forwards every touch on the view it is attached to into the given GestureDetector, so the
 * detector's listener, such as the single-tap handler, decides whether the event is consumed.
 */
package com.talrivik.appsdertom.ui.activity;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

class AdvertDetailsTouchListener implements View.OnTouchListener {
    final AdvertDetailsActivity activity;
    private final GestureDetector detector;

    AdvertDetailsTouchListener(AdvertDetailsActivity activity, GestureDetector detector) {
        this.activity = activity;
        this.detector = detector;
    }

    /**
     * Pass touch event to main gesture detector
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return detector.onTouchEvent(event);
    }
}
