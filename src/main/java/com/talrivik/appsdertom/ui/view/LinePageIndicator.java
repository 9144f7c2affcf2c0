/*
 * A thin view under a ViewPager. It splits its width into equal slots, one per page, and draws a
 * line in each: opaque white for the selected page, translucent white for the rest. setViewPager
 * hooks it to the pager and reads the starting page; after that onPageSelected stores the new page
 * and asks for a redraw. It measures itself at a fixed height scaled by screen density.
 */
package com.talrivik.appsdertom.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws one line per page of the pager it follows and marks the current page.
 */
public class LinePageIndicator extends View implements PagerListener {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Pixels per dp, used to scale the stroke, the gap and the height; e.g. at density 2 the 3 dp
     * stroke is 6 px.
     */
    private final float density;
    private ViewPager viewPager;
    private int currentPage;

    public LinePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        paint.setStrokeWidth(3 * density);
    }

    /**
     * Takes the pager's page listener, so the indicator follows every page change.
     */
    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        // Replaces any page listener the pager already had, so nothing else can use
        // setOnPageChangeListener on the same pager.
        viewPager.setOnPageChangeListener(this);
        currentPage = viewPager.getCurrentItem();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // wrap_content is a line with a margin above and below, not the whole photo.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (12 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draws nothing until a pager with at least one page is set, which also keeps the division
        // below from dividing by zero.
        if (viewPager == null || viewPager.getAdapter() == null || viewPager.getAdapter().getCount() == 0) {
            return;
        }
        int count = viewPager.getAdapter().getCount();
        float gap = 4 * density;
        // Example: a 300 px inner width and 3 pages give 100 px slots. At density 2 the gap is 8
        // px, so each line spans 92 px, centred in its slot.
        float lineWidth = (float) (getWidth() - getPaddingLeft() - getPaddingRight()) / count;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            float left = getPaddingLeft() + i * lineWidth;
            paint.setColor(i == currentPage ? Color.WHITE : 0x66FFFFFF);
            canvas.drawLine(left + gap / 2, y, left + lineWidth - gap / 2, y, paint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
