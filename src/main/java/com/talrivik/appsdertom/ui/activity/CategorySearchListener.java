/*
 * Drives the category screen's search box. Submitting opens the advert list for a result. Each
 * non-blank text change requests suggestions, scoped to the selected category when a category
 * adapter exists. Only one suggestion request is kept at a time; a newer one cancels any that is
 * still running.
 */
package com.talrivik.appsdertom.ui.activity;

import android.text.TextUtils;

import com.actionbarsherlock.widget.SearchView;
import com.talrivik.appsdertom.api.ApiService;
import com.talrivik.appsdertom.api.request.ApiRequestTask;

class CategorySearchListener implements SearchView.OnQueryTextListener {
    final CategoryListActivity activity;
    private ApiRequestTask suggestTask;

    CategorySearchListener(CategoryListActivity activity) {
	this.activity = activity;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
	// An empty query adds no extra, so the advert list opens with the intent as it already stands;
	// request code 1131 tags the returned result.
	if (!TextUtils.isEmpty(query))
	    this.activity.advertListIntent.putExtra("query", query);
	this.activity.startActivityForResult(this.activity.advertListIntent,
					     1131);
	// Clearing the suggestion cursor and collapsing the view leave the search closed when the user
	// comes back.
	this.activity.searchView.getSuggestionsAdapter().changeCursor(null);
	this.activity.searchMenuItem.collapseActionView();
	return true;
    }

    @Override
    public boolean onQueryTextChange(String text) {
	if (text != null && !TextUtils.isEmpty(text.trim())) {
	    // Cancelling keeps an older, slower response from replacing the suggestions for the newer
	    // text.
	    if (this.suggestTask != null && !this.suggestTask.isFinished())
		this.suggestTask.cancel(true);
	    this.suggestTask = (ApiService.getInstance().getSuggests
				  (this.activity, text,
				   (this.activity.categoryAdapter != null
				    ? this.activity.categoryAdapter
					  .getSelectedCategory()
				    : null),
				   null));
	} else {
	    // A suggestion request still running would fill the cleared list again.
	    if (this.suggestTask != null && !this.suggestTask.isFinished())
		this.suggestTask.cancel(true);
	    this.activity.searchView.getSuggestionsAdapter().changeCursor(null);
	}
	return true;
    }
}
