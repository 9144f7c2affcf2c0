package com.talrivik.appsdertom.ui.activity;

import android.text.TextUtils;

import com.talrivik.appsdertom.api.ApiService;
import com.talrivik.appsdertom.model.Category;
import com.talrivik.appsdertom.model.FlagKeyedItem;
import com.talrivik.appsdertom.filter.BaseFilter;
import com.talrivik.appsdertom.filter.FilterValidator;
import com.talrivik.appsdertom.filter.ToggleFilter;

class SearchFilterSearchListener implements FilterValidator {
    final SearchFilterActivity activity;

    SearchFilterSearchListener(SearchFilterActivity activity) {
        this.activity = activity;
    }

    /**
     * Metro filter related logic
     * @return always false
     */
    @Override
    public boolean validate(BaseFilter parent, String locationId) {
        // parent must be a ToggleFilter. Metro can show only for a non-empty location id while
        // the location has metro; otherwise it is hidden.
        if(!TextUtils.isEmpty(locationId) && ((ToggleFilter) parent).hasMetro()) {
            // Stations are refetched only when the location id differs from the stored station.
            // The station is stored first, so repeats skip the request.
            if(SearchFilterState.getInstance().metroFilter != null && !locationId.equals(SearchFilterState.getInstance().metroFilter.getStation())) {
                // Query new list of metro stations by location
                SearchFilterState.getInstance().metroFilter.clearAll();
                SearchFilterState.getInstance().metroFilter.setStation(locationId);

                activity.addLoadingFlag(SearchFilterActivity.FLAG_PROGRESS_METRO);

                ApiService.getInstance().getLocationMetros(activity, locationId, null);
            }

            // Starts visible. The category's searchByMetro option can turn it off, and any override
            // that is on and matches a selected filter turns it back on.
            boolean showMetro = true;

            // Visibility depends on the options of the selected category
            Category category = SearchFilterState.getInstance().categoryFilter.getSelectedCategory();
            if(category != null) {
                showMetro &= category.options.searchByMetro;

                if(SearchFilterState.getInstance().selectedFilters != null) {
                    if (category.options.metroOverrides != null) {
                        for (FlagKeyedItem item : category.options.metroOverrides) {
                            for (BaseFilter filter : SearchFilterState.getInstance().selectedFilters) {
                                // For example, searchByMetro false plus one matching override that is
                                // on gives true. Only the first matching filter per item is checked.
                                if (item.matches(filter.getKey(), filter.getValue())) {
                                    showMetro |= item.searchByMetro;
                                    break;
                                }
                            }
                        }
                    }
                }
            }

            activity.setMetroFilterVisible(showMetro);
        } else {
            activity.setMetroFilterVisible(false);
        }

        return false;
    }
}
