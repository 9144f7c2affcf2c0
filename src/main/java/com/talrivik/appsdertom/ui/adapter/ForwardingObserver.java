/*
 * Relays change and invalidation events from a wrapped adapter to the PendingFooterAdapter around
 * it, so views bound to the outer adapter redraw when the inner data changes.
 */
package com.talrivik.appsdertom.ui.adapter;

import android.database.DataSetObserver;

class ForwardingObserver extends DataSetObserver {
    final PendingFooterAdapter owner;

    ForwardingObserver(PendingFooterAdapter adapter) {
        owner = adapter;
    }

    @Override
    public void onChanged() {
        owner.notifyDataSetChanged();
    }

    @Override
    public void onInvalidated() {
        owner.notifyDataSetInvalidated();
    }

}
