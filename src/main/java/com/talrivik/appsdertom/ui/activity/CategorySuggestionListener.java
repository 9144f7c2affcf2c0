/*
 * Turns a tapped suggestion into a search. Its text is read from the activity's suggestion helper
 * and set as the query with submit on, which runs the search view's submit path.
 */
package com.talrivik.appsdertom.ui.activity;

import com.actionbarsherlock.widget.SearchView;

class CategorySuggestionListener implements SearchView.OnSuggestionListener {
    final CategoryListActivity activity;

    CategorySuggestionListener(CategoryListActivity activity) {
	this.activity = activity;
    }

    @Override
    public boolean onSuggestionSelect(int position) {
	// Returning true marks the highlight as handled, so highlighting a suggestion does nothing
	// else.
	return true;
    }

    @Override
    public boolean onSuggestionClick(int position) {
	String query = this.activity.suggestionsHelper.getSuggestionText(position);
	this.activity.searchView.setQuery(query, true);
	return true;
    }
}
