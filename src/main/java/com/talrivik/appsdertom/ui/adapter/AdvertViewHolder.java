/*
 * Caches the child views of one advert row so AdvertListAdapter looks them up only when the row is
 * first inflated.
 */
package com.talrivik.appsdertom.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class AdvertViewHolder {
	public TextView title;
	public ImageView image;
	public TextView price;
	public TextView city;
	public TextView date;
	public View grayLayer;
}
