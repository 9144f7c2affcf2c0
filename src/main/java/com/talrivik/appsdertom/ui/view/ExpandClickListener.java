/*
 * Handles clicks on an ExpandablePanel's handle by switching between collapsed and expanded text,
 * and tells the panel's expand listener after the line limit changes.
 */
package com.talrivik.appsdertom.ui.view;

import android.text.method.ArrowKeyMovementMethod;
import android.view.View;

class ExpandClickListener implements View.OnClickListener {

    final ExpandablePanel panel;

    ExpandClickListener(ExpandablePanel panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View v) {
        if (panel.expanded) {
            panel.contentView.setMaxLines(panel.collapsedLines);

            panel.expandListener.onCollapse(panel.handleView, panel.contentView);
            panel.contentView.setMovementMethod(null);
        } else {
                panel.handleView.setVisibility(View.GONE);
                panel.contentView.setMaxLines(Integer.MAX_VALUE);
            panel.expandListener.onExpand(panel.handleView, panel.contentView);
            panel.contentView.setMovementMethod(ArrowKeyMovementMethod.getInstance());
        }
        // The flag flips only after the views change, so each branch acts on the state it is
        // leaving.
        panel.expanded = !panel.expanded;
    }
}
