package com.talrivik.appsdertom.ui.activity;

import android.view.View;

import com.talrivik.appsdertom.api.ApiService;
import com.talrivik.appsdertom.cache.CacheControl;
import com.talrivik.appsdertom.model.Category;
import com.talrivik.appsdertom.api.request.ResponseCallback;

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
        ApiService api;

        // Items are built only once, from cached data or from a category request.
        if(SearchFilterState.getInstance().categoryFilter.getItems() == null) {
            if (SearchFilterState.getInstance().selectedItems != null) {
                // Subcategories come from cached selectedItems filtered by the current parent
                // category value.
                SearchFilterState.getInstance().categoryFilter.setItems(Category.filterByParent(SearchFilterState.getInstance().selectedItems, SearchFilterState.getInstance().parentCategoryFilter.getValue()));
            } else {
                // The loading flag is set before the request, and pendingCategoryClick
                // records that this click is still waiting for data.
                activity.addLoadingFlag(1);
                api = ApiService.getInstance();
                api.getCategories((ResponseCallback) activity, (CacheControl) null);

                activity.pendingCategoryClick = true;
            }
        }

        // On the request path, items are still null, so no dialog opens yet.
        if(SearchFilterState.getInstance().categoryFilter.getItems() != null) {
            SearchFilterState.getInstance().categoryFilter.showDialog();
        }
    }
}
