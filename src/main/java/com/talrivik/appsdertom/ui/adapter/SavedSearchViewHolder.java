/*
 * Caches one saved search row's child views, found once at inflation by SavedSearchAdapter.
 */
package com.talrivik.appsdertom.ui.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class SavedSearchViewHolder {
    TextView title;
    TextView description;
    ImageView updatesIndicator;
    TextView date;
}
