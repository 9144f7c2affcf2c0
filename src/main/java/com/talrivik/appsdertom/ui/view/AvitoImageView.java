/*
 * ImageView whose height is forced to three quarters of its measured width, a 4:3 box.
 */
package com.talrivik.appsdertom.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AvitoImageView extends ImageView {

	public AvitoImageView(Context context) {
		super(context);
	}

	public AvitoImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The first pass settles the width. For example, a width of 400 gives an exact height of
		// 300.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((int) (getMeasuredWidth() * 0.75f), MeasureSpec.EXACTLY));
	}
}
