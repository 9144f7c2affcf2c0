package com.talrivik.appsdertom.ui.activity;

import android.view.View;

import com.talrivik.appsdertom.api.ApiService;
import com.talrivik.appsdertom.model.Category;

/**
 * Click listener for category list element
 */
class SearchFilterCategoryClickListener implements View.OnClickListener {
    final SearchFilterActivity activity;

    SearchFilterCategoryClickListener(SearchFilterActivity activity) {
        this.activity = activity;
    }

    /**
     * Filter list of parent categories before showing it
     */
    @Override
    public void onClick(View v) {
        // Items are built only once. Cached allCategories are filtered to top-level entries (null
        // parent); otherwise categories are requested.
        if(SearchFilterState.getInstance().parentCategoryFilter.getItems() == null) {
            if(SearchFilterState.getInstance().allCategories != null) {
                SearchFilterState.getInstance().parentCategoryFilter.setItems(Category.filterByParent(SearchFilterState.getInstance().allCategories, null));
            } else {
                // The loading flag is set before the request, and pendingParentClick records
                // that this click is still waiting for data.
                activity.addLoadingFlag(SearchFilterActivity.FLAG_PROGRESS_CATEGORIES);
                ApiService.getInstance().getCategories(activity, null);

                activity.pendingParentClick = true;
            }
        }

        // On the request path, items are still null, so no dialog opens yet.
        if(SearchFilterState.getInstance().parentCategoryFilter.getItems() != null) {
            SearchFilterState.getInstance().parentCategoryFilter.showDialog();
        }
    }
}
