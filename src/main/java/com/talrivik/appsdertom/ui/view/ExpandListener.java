package com.talrivik.appsdertom.ui.view;

import android.view.View;

/**
 * The listener interface for receiving expandable events. The class that is interested
 * in processing an expandable event implements this interface, and the object created with
 * that class is registered with a panel using the panel's setOnExpandListener method.
 * When the event occurs, that object's appropriate method is invoked.
 */
public interface ExpandListener {
    /**
     * Called when a panel is expanded.
     */
    void onExpand(View handleView, View contentView);

    /**
     * Called when a panel is collapsed.
     */
    void onCollapse(View handleView, View contentView);
}
