/*
 * Turns a clicked search suggestion into a submitted search: the text at the clicked position is
 * read from the activity's suggestions holder and set as the query with submit turned on.
 */
package com.talrivik.appsdertom.ui.activity;

import com.actionbarsherlock.widget.SearchView;

class AdvertListSuggestionListener implements SearchView.OnSuggestionListener {
    final AdvertListActivity activity;

    AdvertListSuggestionListener(AdvertListActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onSuggestionSelect(int position) {
        // Returning true reports the selection as handled.
        return true;
    }

    /**
     * Starts search with suggestion query
     */
    @Override
    public boolean onSuggestionClick(int position) {
        String suggestion = activity.suggestionsHolder.getSuggestionText(position);
        activity.searchView.setQuery(suggestion, true);

        return true;
    }
}
