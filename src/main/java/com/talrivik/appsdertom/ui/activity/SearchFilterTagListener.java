/*
 * Shows or hides the subcategory filter as the parent category value changes.
 */
package com.talrivik.appsdertom.ui.activity;

import android.text.TextUtils;

import com.talrivik.appsdertom.filter.BaseFilter;
import com.talrivik.appsdertom.filter.FilterValidator;

class SearchFilterTagListener implements FilterValidator {
    final SearchFilterActivity activity;

    SearchFilterTagListener(SearchFilterActivity activity) {
        this.activity = activity;
    }

    /**
     * Subcategory-related logic
     * @return always false
     */
    @Override
    public boolean validate(BaseFilter parent, String value) {
        // An empty value takes categoryFilter out of the list and its view out of the layout; a
        // non-empty value inserts it at index 1, right after parentCategoryFilter, only when it is
        // missing, then refreshes the views.
        if(TextUtils.isEmpty(value)) {
            SearchFilterState.getInstance().filters.remove(SearchFilterState.getInstance().categoryFilter);
            activity.filtersLayout.removeView(SearchFilterState.getInstance().categoryFilter.getView());
        } else {
            if(!SearchFilterState.getInstance().filters.contains(SearchFilterState.getInstance().categoryFilter)) {
                SearchFilterState.getInstance().filters.add(1, SearchFilterState.getInstance().categoryFilter);
                activity.refreshFilterViews();
            }
        }

        // categoryFilter is cleared on every change, so a subcategory picked under the old parent
        // does not remain.
        SearchFilterState.getInstance().categoryFilter.clearAll();
        return false;
    }
}
