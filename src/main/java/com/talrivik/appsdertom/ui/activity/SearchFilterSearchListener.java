package com.talrivik.appsdertom.ui.activity;

import android.text.TextUtils;

import com.talrivik.appsdertom.api.ApiService;
import com.talrivik.appsdertom.model.Category;
import com.talrivik.appsdertom.model.FlagKeyedItem;
import com.talrivik.appsdertom.filter.BaseFilter;
import com.talrivik.appsdertom.filter.FilterValidator;
import com.talrivik.appsdertom.filter.ToggleFilter;

import java.util.LinkedList;
import java.util.List;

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
    public boolean validate(BaseFilter parent, String subValue) {
        // parent must be a ToggleFilter. Metro can show only for a non-empty sub-value while the
        // toggle is reversed; otherwise it is hidden.
        if(!TextUtils.isEmpty(subValue) && ((ToggleFilter) parent).hasMetro()) {
            // Stations are refetched only when the sub-value differs from the stored station. The
            // station is stored first, so repeats skip the request.
            if(SearchFilterState.getInstance().metroFilter != null && !subValue.equals(SearchFilterState.getInstance().metroFilter.getStation())) {
                // Query new list of metro stations by location
                SearchFilterState.getInstance().metroFilter.clearAll();
                SearchFilterState.getInstance().metroFilter.setStation(subValue);

                activity.addLoadingFlag(256);

                ApiService api = ApiService.getInstance();
                api.getLocationMetros(activity, subValue, null);
            }

            // Starts visible. The category's enabled option can turn it off, and any option item
            // that is selected and matches a selected filter turns it back on.
            boolean flag = true;

            // Visibility depends on the options of the selected category
            Category category = SearchFilterState.getInstance().categoryFilter.getSelectedCategory();
            if(category != null) {
                flag &= category.options.searchByMetro;

                if(SearchFilterState.getInstance().selectedFilters != null) {
                    if (category.options.metroOverrides != null) {
                        for (FlagKeyedItem item : (List<FlagKeyedItem>) category.options.metroOverrides) {
                            for (BaseFilter filter : (LinkedList<BaseFilter>) SearchFilterState.getInstance().selectedFilters) {
                                // For example, enabled false plus one matching selected item gives
                                // true. Only the first matching filter per item is checked.
                                if (item.matches(filter.getKey(), filter.getValue())) {
                                    flag |= item.searchByMetro;
                                    break;
                                }
                            }
                        }
                    }
                }
            }

            activity.setMetroFilterVisible(flag);
        } else {
            activity.setMetroFilterVisible(false);
        }

        return false;
    }
}
