package com.talrivik.appsdertom.ui.activity;

import android.text.TextUtils;
import android.view.View;

import com.actionbarsherlock.widget.SearchView;
import com.talrivik.appsdertom.api.ApiService;
import com.talrivik.appsdertom.api.request.ApiRequestTask;

class AdvertListQueryListener implements SearchView.OnQueryTextListener {
    private ApiRequestTask suggestTask;
    final AdvertListActivity activity;

    AdvertListQueryListener(AdvertListActivity activity) {
        this.activity = activity;
    }

    /**
     * Starts a new search and sets a flag when the list is shown with current query
     * Changes title and clears search view focus
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        // Show progress while the list is loading
        activity.progressView.setVisibility(View.VISIBLE);
        activity.contentView.setVisibility(View.GONE);
        // Dropping the adapter lets the new results build a fresh list.
        activity.advertAdapter = null;

        ApiService.getInstance().getItems(activity, activity.buildSearchParams(), null);

        activity.searchView.clearFocus();

        // actionBarQueryActive is true only when the title shows a non-empty query.
        // AdvertListMenuExpandListener relies on it to refill the search box.
        if(!TextUtils.isEmpty(query)) {
            activity.actionBar.setTitle(query);
            activity.actionBarQueryActive = true;
        } else {
            activity.actionBarQueryActive = false;
            activity.updateTitle();
        }

        return true;
    }

    /**
     * Query suggestion service after each character typed
     * Cancels previous active query
     */
    @Override
    public boolean onQueryTextChange(String query) {
        String trimmedQuery = query.trim();

        // Blank or whitespace-only input clears the suggestions without any request.
        if(query == null || TextUtils.isEmpty(trimmedQuery)) {
            // A suggest task still running would fill the cleared list again.
            if(suggestTask != null && !suggestTask.isFinished()) {
                suggestTask.cancel(true);
            }
            activity.searchView.getSuggestionsAdapter().changeCursor(null);
        } else {
            // An unfinished earlier suggest task is canceled, so only the latest text gets
            // suggestions.
            if(suggestTask != null && !suggestTask.isFinished()) {
                suggestTask.cancel(true);
            }

            // The untrimmed query is what gets sent.
            suggestTask = ApiService.getInstance().getSuggests(activity, query, activity.categoryId, null);
        }

        return true;
    }
}
