package com.talrivik.appsdertom.ui.activity;

import android.text.TextUtils;

import com.talrivik.appsdertom.R;
import com.talrivik.appsdertom.api.ApiService;
import com.talrivik.appsdertom.model.Category;
import com.talrivik.appsdertom.filter.BaseFilter;
import com.talrivik.appsdertom.filter.FilterValidator;

/**
 * Category field listener
 * Requests the parameters of the chosen category
 */
class SearchFilterQueryListener implements FilterValidator {
    final SearchFilterActivity activity;

    SearchFilterQueryListener(SearchFilterActivity activity) {
        this.activity = activity;
    }

    /**
     * Updates filters and requests parameters for the entered value
     * @return always false
     */
    @Override
    public boolean validate(BaseFilter parent, String value) {
        // Parameter filters of the previous value are dropped with their extras first, so they
        // never mix with those of the new value.
        if(SearchFilterState.getInstance().selectedFilters != null) {
            SearchFilterState.getInstance().filters.removeAll(SearchFilterState.getInstance().selectedFilters);
            activity.removeExtrasFor(SearchFilterState.getInstance().selectedFilters);

            SearchFilterState.getInstance().selectedFilters = null;
            activity.refreshFilterViews();
        }

        if(TextUtils.isEmpty(value)) {
            // This pairs with addLoadingFlag in the other branch. The params flag is cleared
            // here only when an unfinished request is canceled.
            if (activity.pendingRequest != null && !activity.pendingRequest.isFinished()) {
                // Cancel the pending parameters request
                activity.pendingRequest.cancel(true);
                activity.clearLoadingFlag(SearchFilterActivity.FLAG_PROGRESS_PARAMS);
            }

            // Restore the price filters before the location filter
            if (SearchFilterState.getInstance().filters.contains(SearchFilterState.getInstance().locationFilter) && !SearchFilterState.getInstance().filters.contains(SearchFilterState.getInstance().priceMinFilter)) {
                // Each insert looks up the location index afresh, giving min, max, location. For
                // example, [parent, location] becomes [parent, min, max, location].
                SearchFilterState.getInstance().filters.add(SearchFilterState.getInstance().filters.indexOf(SearchFilterState.getInstance().locationFilter), SearchFilterState.getInstance().priceMinFilter);
                SearchFilterState.getInstance().filters.add(SearchFilterState.getInstance().filters.indexOf(SearchFilterState.getInstance().locationFilter), SearchFilterState.getInstance().priceMaxFilter);
                activity.refreshFilterViews();
            }

            // Both labels go back to the generic price text.
            SearchFilterState.getInstance().priceMinFilter.setLabel(activity.getString(R.string.price));
            SearchFilterState.getInstance().priceMaxFilter.setLabel(activity.getString(R.string.price));

            activity.setMetroFilterVisible(SearchFilterState.getInstance().locationFilter.hasMetro());
        } else {
            Category category = SearchFilterState.getInstance().categoryFilter.findCategory(value);
            // applyParamSet runs only when the value matches a known category.
            if(category != null) {
                activity.applyParamSet(category, null, null);
            }

            activity.addLoadingFlag(SearchFilterActivity.FLAG_PROGRESS_PARAMS);

            // Query server for the parameters of the chosen value
            // The task is kept so that a later empty value can cancel it.
            activity.pendingRequest = ApiService.getInstance().getCategoryParamsSearch(activity, value, null);
        }

        return false;
    }
}
