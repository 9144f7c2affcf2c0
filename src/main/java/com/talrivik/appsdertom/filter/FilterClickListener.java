/*
 * Opens the filter's selection dialog when its view is clicked; DialogFilter installs one in its
 * constructor.
 */
package com.talrivik.appsdertom.filter;

import android.view.View;

class FilterClickListener implements View.OnClickListener {
	final DialogFilter filter;

	FilterClickListener(DialogFilter filter) {
		this.filter = filter;
	}

	@Override
	public void onClick(View view) {
		filter.showDialog();
	}
}
