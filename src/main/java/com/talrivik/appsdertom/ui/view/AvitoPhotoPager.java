/*
 * ViewPager whose height is fixed at three quarters of the width found by a first measure pass.
 */
package com.talrivik.appsdertom.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class AvitoPhotoPager extends ViewPager {

    public AvitoPhotoPager(Context context) {
        super(context);
    }

    public AvitoPhotoPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The cast truncates: a width of 401 gives 300.75, which becomes a height of 300.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((int) (getMeasuredWidth() * 0.75f), MeasureSpec.EXACTLY));
    }
}
