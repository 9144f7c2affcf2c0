/*
 * Opens the location chooser when the location button is clicked, seeding it from the shared
 * location filter.
 */
package com.talrivik.appsdertom.ui.activity;

import android.content.Intent;
import android.view.View;

/**
 * Click listener for location button
 */
class SearchFilterLocationClickListener implements View.OnClickListener {
    final SearchFilterActivity activity;

    SearchFilterLocationClickListener(SearchFilterActivity activity) {
        this.activity = activity;
    }

    /**
     * Initiate call to location chooser activity
     */
    @Override
    public void onClick(View v) {
        // The chooser gets the highlight flag plus the filter's current parent location id and
        // value; its result comes back to the activity under request code 1123.
        Intent intent = new Intent(activity.getApplicationContext(), LocationListActivity.class);
        intent.putExtra("locationHighlight", true);
        intent.putExtra("parentLocationId", SearchFilterState.getInstance().locationFilter.getParentLocationId());
        intent.putExtra("locationId", SearchFilterState.getInstance().locationFilter.getValue());
        activity.startActivityForResult(intent, 1123);
    }
}
