package com.talrivik.appsdertom.ui.activity;

import android.view.View;

import com.talrivik.appsdertom.api.ApiService;

/**
 * Click listener for metro button
 */
class SearchFilterMetroClickListener implements View.OnClickListener {
    final SearchFilterActivity activity;

    SearchFilterMetroClickListener(SearchFilterActivity activity) {
        this.activity = activity;
    }

    /**
     * Request list of metro stations by location
     */
    @Override
    public void onClick(View v) {
        // Without loaded stations, the click waits for a fetch by location value.
        // pendingMetroClick marks it, and the flag is the one SearchFilterSearchListener sets for
        // the same request.
        if(SearchFilterState.getInstance().metroFilter.getItems() == null) {
            activity.pendingMetroClick = true;

            activity.addLoadingFlag(SearchFilterActivity.FLAG_PROGRESS_METRO);

            ApiService.getInstance().getLocationMetros(activity, SearchFilterState.getInstance().locationFilter.getValue(), null);
        } else {
            SearchFilterState.getInstance().metroFilter.showDialog();
        }
    }
}
