/*
 * Vertical scroll view that stops intercepting a gesture once its horizontal movement outweighs
 * its vertical movement, so horizontally scrolling children such as a pager receive the touch.
 */
package com.talrivik.appsdertom.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class PagerAdaptiveScrollView extends ScrollView {
    private float lastX;
    private float lastY;
    private float totalDeltaX;
    private float totalDeltaY;

    public PagerAdaptiveScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                totalDeltaX = 0;
                totalDeltaY = 0;
                lastX = ev.getX();
                lastY = ev.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                float curX = ev.getX();
                float curY = ev.getY();

                // Absolute steps are summed since ACTION_DOWN. For moves of (10, 3) and then (8,
                // 4) pixels, X totals 18 and Y totals 7, so the scroll view does not intercept.
                totalDeltaX += Math.abs(curX - lastX);
                totalDeltaY += Math.abs(curY - lastY);

                lastX = curX;
                lastY = curY;

                if (totalDeltaX > totalDeltaY) {
                    return false;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
