/*
 * Rebuilds the dependent filters of a parameter filter whenever its value changes.
 */
package com.talrivik.appsdertom.ui.activity;

import android.text.TextUtils;

import com.talrivik.appsdertom.model.ParamValue;
import com.talrivik.appsdertom.filter.BaseFilter;
import com.talrivik.appsdertom.filter.FilterValidator;
import com.talrivik.appsdertom.filter.ParamFilter;
import com.talrivik.appsdertom.filter.ParamSource;

import java.util.List;

class SearchFilterParamListener implements FilterValidator {
    final SearchFilterActivity activity;

    SearchFilterParamListener(SearchFilterActivity activity) {
        this.activity = activity;
    }

    /**
     * Logic which depends on param related filter
     * Adds child filter views to layout when parent is selected
     * @return always false
     */
    @Override
    public boolean validate(BaseFilter parent, String value) {
        // parent must be a ParamFilter that is also a ParamSource, since both casts are applied to
        // it.
        ParamFilter filter = (ParamFilter) parent;

        // Remove child filters of the previous value
        List children = filter.getChildren();

        // Children of the old value leave the filter lists, the activity's extras and the filter
        // itself before new ones are added, so switching options never keeps the previous option's
        // children.
        if(children != null && !children.isEmpty()) {
            activity.filterState.filters.removeAll(children);
            activity.filterState.selectedFilters.removeAll(children);
            activity.removeExtrasFor(children);

            filter.clearChildren();
        }

        if(TextUtils.isEmpty(value)) {
            // An empty value removes the parameter's entry from the extras under its cached key.
            activity.extras.remove(((ParamSource) parent).getParam().getCachedKey());
        } else {
            ParamValue match = filter.findOption(value);
            activity.applyCategoryParams(parent.getKey(), value);

            // Create child filters when needed
            if (match.children != null && !match.children.isEmpty()) {
                activity.createParamViews(match.children, filter);
            }
        }

        // Views refresh once at the end, covering both the removal and any new children.
        activity.refreshFilterViews();

        return false;
    }
}
