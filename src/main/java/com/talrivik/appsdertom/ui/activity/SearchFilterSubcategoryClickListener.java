package com.talrivik.appsdertom.ui.activity;

import android.view.View;

import com.talrivik.appsdertom.api.ApiService;
import com.talrivik.appsdertom.model.Category;

/**
 * Click listener for subcategory list element
 */
class SearchFilterSubcategoryClickListener implements View.OnClickListener {
    final SearchFilterActivity activity;

    SearchFilterSubcategoryClickListener(SearchFilterActivity activity) {
        this.activity = activity;
    }

    /**
     * Filter subcategory list by parent category before displaying
     */
    @Override
    public void onClick(View v) {
        // Items are built only once, from cached data or from a category request.
        if(SearchFilterState.getInstance().categoryFilter.getItems() == null) {
            if (SearchFilterState.getInstance().allCategories != null) {
                // Subcategories come from cached allCategories filtered by the current parent
                // category value.
                SearchFilterState.getInstance().categoryFilter.setItems(Category.filterByParent(SearchFilterState.getInstance().allCategories, SearchFilterState.getInstance().parentCategoryFilter.getValue()));
            } else {
                // The loading flag is set before the request, and pendingCategoryClick
                // records that this click is still waiting for data.
                activity.addLoadingFlag(SearchFilterActivity.FLAG_PROGRESS_CATEGORIES);
                ApiService.getInstance().getCategories(activity, null);

                activity.pendingCategoryClick = true;
            }
        }

        // On the request path, items are still null, so no dialog opens yet.
        if(SearchFilterState.getInstance().categoryFilter.getItems() != null) {
            SearchFilterState.getInstance().categoryFilter.showDialog();
        }
    }
}
