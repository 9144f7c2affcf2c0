/*
 * Runnable that scrolls the new-advert screen's scroll view to its bottom through fullScroll with
 * FOCUS_DOWN.
 */
package com.talrivik.appsdertom.ui.activity;

import android.view.View;

class NewAdvertScrollToEnd
		implements Runnable
{
	final NewAdvertActivity newAdvertActivity;

	NewAdvertScrollToEnd (NewAdvertActivity activity)
	{
		this.newAdvertActivity = activity;
	}

	@Override
	public void run ()
	{
		newAdvertActivity.scrollView.fullScroll (View.FOCUS_DOWN);
	}
}
