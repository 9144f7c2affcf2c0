/*
 * Posted by PendingFooterAdapter: it advances the adapter's page counter first and then requests
 * that page, so starting from 1 the first request is for page 2.
 */
package com.talrivik.appsdertom.ui.adapter;

class LoadMoreRunnable implements Runnable {
    final PendingFooterAdapter owner;

    LoadMoreRunnable(PendingFooterAdapter pendingFooterAdapter) {
        owner = pendingFooterAdapter;
    }

    @Override
    public void run() {
        owner.loadListener.requestPage(++owner.page);
    }
}
