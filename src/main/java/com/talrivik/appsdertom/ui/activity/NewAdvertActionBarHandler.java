/*
 * Action bar navigator for NewAdvertActivity whose new-advert click does not navigate anywhere. It
 * only calls showContent on the activity's sliding menu, which brings the screen's content back
 * into view.
 */
package com.talrivik.appsdertom.ui.activity;

import android.app.Activity;

import com.talrivik.appsdertom.ui.view.ActionBarNavigator;
import com.talrivik.appsdertom.ui.view.AvitoActionBar;

class NewAdvertActionBarHandler extends ActionBarNavigator
{
	final NewAdvertActivity newAdvertActivity;

	NewAdvertActionBarHandler (NewAdvertActivity activity, Activity hostActivity, AvitoActionBar avitoactionbar)
	{
		super (hostActivity, avitoactionbar);
		this.newAdvertActivity = activity;
	}

	@Override
	public void onNewAdvertClick ()
	{
		newAdvertActivity.actionBar.getSlidingMenu ().showContent ();
	}
}
