/*
 * Base view for one filter row that holds the filter it edits. Subclasses supply label and reset
 * handling, and override selectability and value updates when they need them.
 */
package com.talrivik.appsdertom.ui.view;

import android.content.Context;
import android.widget.FrameLayout;

import com.talrivik.appsdertom.filter.BaseFilter;

public abstract class FilterView extends FrameLayout {
    protected BaseFilter filter;

    public FilterView(Context context, BaseFilter filter) {
        super(context);
        this.filter = filter;
    }

    public abstract void setKeyLabel(CharSequence label);

    public abstract void reset();

    public boolean isSelectable() {
        return false;
    }

    public void onValueChanged(String value, String valueLabel) {
    }
}
