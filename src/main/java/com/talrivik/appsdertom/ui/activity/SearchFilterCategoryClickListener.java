package com.talrivik.appsdertom.ui.activity;

import android.view.View;

import com.talrivik.appsdertom.api.ApiService;
import com.talrivik.appsdertom.cache.CacheControl;
import com.talrivik.appsdertom.model.Category;
import com.talrivik.appsdertom.api.request.ResponseCallback;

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
        ApiService api;

        // Items are built only once. Cached selectedItems are filtered to top-level entries (null
        // parent); otherwise categories are requested.
        if(SearchFilterState.getInstance().parentCategoryFilter.getItems() == null) {
            if(SearchFilterState.getInstance().selectedItems != null) {
                SearchFilterState.getInstance().parentCategoryFilter.setItems(Category.filterByParent(SearchFilterState.getInstance().selectedItems, null));
            } else {
                // The loading flag is set before the request, and pendingParentClick records
                // that this click is still waiting for data.
                activity.addLoadingFlag(1);
                api = ApiService.getInstance();
                api.getCategories((ResponseCallback) activity, (CacheControl) null);

                activity.pendingParentClick = true;
            }
        }

        // On the request path, items are still null, so no dialog opens yet.
        if(SearchFilterState.getInstance().parentCategoryFilter.getItems() != null) {
            SearchFilterState.getInstance().parentCategoryFilter.showDialog();
        }
    }
}
