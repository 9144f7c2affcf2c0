package com.talrivik.appsdertom.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

public class ExpandableHeightGridView extends GridView {

	/**
	 * False keeps ordinary GridView measuring.
	 */
	boolean expanded = false;

	/**
	 * Constructor for GridView
	 */
	public ExpandableHeightGridView(Context context) {
		super(context);
	}

	/**
	 * Constructor
	 */
	public ExpandableHeightGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Constructor
	 */
	public ExpandableHeightGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Check for expanded property
	 */
	public boolean isExpanded() {
		return this.expanded;
	}

	/**
	 * On Measure method.
	 */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// HACK! TAKE THAT ANDROID!
		if (isExpanded()) {
			// Calculate entire height by providing a very large height hint.
			// But do not use the highest 2 bits of this integer; those are
			// reserved for the MeasureSpec mode.
			final int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
			// Integer.MAX_VALUE >> 2 is 536870911, enough for the grid to measure all of its rows.
			super.onMeasure(widthMeasureSpec, expandSpec);

			final ViewGroup.LayoutParams params = getLayoutParams();
			// Stores the full height in the layout params, so the parent lays the grid out with
			// every row visible.
			params.height = getMeasuredHeight();
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	/**
	 * Set the expanded property for the ExpandableHeightGridView.
	 */
	public void setExpanded(boolean expanded) {
		// Does not request a layout; the change applies on the next measure pass.
		this.expanded = expanded;
	}
}
