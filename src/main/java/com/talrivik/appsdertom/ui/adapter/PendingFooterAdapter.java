/*
 * Wraps another ListAdapter and, while pendingVisible is set, appends a footer row showing a
 * progress view after its rows. The first time the footer is drawn it posts a LoadMoreRunnable,
 * which bumps page and asks the LoadMoreListener for that page; further requests stay blocked
 * until resetLoadRequest is called. Changes in the wrapped adapter reach this one through a
 * ForwardingObserver.
 */
package com.talrivik.appsdertom.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.talrivik.appsdertom.R;

public class PendingFooterAdapter extends BaseAdapter {

    private ListAdapter wrapped;

    private boolean pendingVisible;

    /**
     * Created in the constructor, so it posts to the looper of the thread that built the adapter.
     */
    private Handler handler;

    private View pendingView;

    /**
     * Set when a load is posted and cleared only by resetLoadRequest, so drawing the footer again
     * does not ask twice.
     */
    private boolean loadRequested;

    /**
     * Last page number requested; starts at 1, and LoadMoreRunnable increments it before each
     * request.
     */
    int page = 1;

    LoadMoreListener loadListener;

    public PendingFooterAdapter(ListAdapter wrapped, LoadMoreListener listener) {
        this.wrapped = wrapped;
        this.loadListener = listener;
        handler = new Handler();
        this.wrapped.registerDataSetObserver(new ForwardingObserver(this));
    }
    public ListAdapter getWrapped() {
        return wrapped;
    }

    @Override
    public int getCount() {
        // With 20 wrapped rows and the footer shown the count is 21, and position 20 is the
        // footer.
        return isPendingVisible() ? wrapped.getCount() + 1 : wrapped.getCount();
    }

    @Override
    public int getItemViewType(int position) {
        // The footer view is never recycled into a data row.
        return isPendingVisible() && isPendingPosition(position) ? IGNORE_ITEM_VIEW_TYPE : wrapped.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return isPendingVisible() ? wrapped.getViewTypeCount() + 1 : wrapped.getViewTypeCount();
    }

    @Override
    public Object getItem(int position) {
        return wrapped.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return wrapped.getItemId(position);
    }

    @Override
    public boolean isEnabled(int position) {
        // The position equal to the wrapped count is never clickable.
        return  isPendingPosition(position) ? false : wrapped.isEnabled(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(isPendingVisible() && isPendingPosition(position)) {
            View v = createPendingView(parent.getContext());
            if (!loadRequested && loadListener != null) {
                loadRequested = true;
                // Posting defers the listener call until after the current getView call has
                // returned.
                handler.post(new LoadMoreRunnable(this));
            }
            return v;
        } else {
            return wrapped.getView(position, convertView, parent);
        }
    }

    private boolean isPendingPosition(int position) {
        // The footer always sits just after the last wrapped row.
        return position == wrapped.getCount();
    }

    private View createPendingView(Context context) {
        // Inflated once and returned for every later footer request.
        if(pendingView == null) {
            pendingView = View.inflate(context, R.layout.pending_view, null);
        }
        return pendingView;
    }

    public boolean isPendingVisible() {
        return pendingVisible;
    }

    public void setPendingVisible(boolean pendingVisible) {
        if (this.pendingVisible != pendingVisible) {
            this.pendingVisible = pendingVisible;
            // Notifies only on a real change, since the row count changes with it.
            notifyDataSetChanged();
        }
    }

    public void resetLoadRequest() {
        loadRequested = false;
    }
}
