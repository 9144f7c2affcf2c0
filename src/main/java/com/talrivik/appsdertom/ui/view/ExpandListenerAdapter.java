package com.talrivik.appsdertom.ui.view;

import android.view.View;

/**
 * An expand listener that does nothing. Use this class if you are only interested in capturing
 * one of the events, but not the other.
 */
public class ExpandListenerAdapter implements ExpandListener{

    /**
     * This is ExpandablePanel's default listener, so its callbacks can be made without a null
     * check.
     */
    @Override
    public void onCollapse(View handleView, View contentView) {
        // Do nothing
    }

    @Override
    public void onExpand(View handleView, View contentView) {
        // Do nothing
    }
}
