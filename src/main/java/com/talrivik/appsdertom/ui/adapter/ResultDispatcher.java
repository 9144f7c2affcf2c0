/*
 * Process-wide ResponseCallback that forwards each success or failure to the currently attached
 * callback. While none is attached, results are queued as PendingResult objects, and attaching a
 * callback through setCallback replays them in arrival order before it returns.
 */
package com.talrivik.appsdertom.ui.adapter;

import com.talrivik.appsdertom.api.request.RequestType;
import com.talrivik.appsdertom.api.request.ResponseCallback;

import java.util.Queue;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentLinkedQueue;

final class ResultDispatcher implements ResponseCallback {

    private static final ResultDispatcher INSTANCE = new ResultDispatcher();
    private ResponseCallback callback;

    private ResultDispatcher() {
    }

    public static ResultDispatcher getInstance() {
        return INSTANCE;
    }

    public void setCallback(ResponseCallback callback) {
        this.callback = callback;
        // Draining runs on the thread calling setCallback.
        while(pending.size() > 0) {
            synchronized (pending) {
                // Results are taken from the head, oldest first, until none is left.
                PendingResult next = (PendingResult) pending.poll();
                // A queued entry with a null error is replayed as a success, even when its result
                // is null.
                if (next.error != null) {
                    this.callback.onFailure(next.request, next.error, next.params);
                } else {
                    this.callback.onSuccess(next.request, next.result, next.params);
                }
            }
        }
    }

    // results that arrived while no callback was attached
    private Queue pending = new ConcurrentLinkedQueue<PendingResult>();

    @Override
    public void onFailure(RequestType request, Exception error, TreeMap params) {
        if (callback != null) {
            callback.onFailure(request, error, params);
        } else {
            // The queue is thread-safe on its own; the lock also orders additions against the
            // draining loop.
            synchronized (pending) {
                pending.add(new PendingResult(request, error, params));
            }
        }
    }

    @Override
    public void onSuccess(RequestType request, Object result, TreeMap params) {
        if (callback != null) {
            callback.onSuccess(request, result, params);
        } else {
            synchronized (pending) {
                pending.add(new PendingResult(request, result, params));
            }
        }
    }
}
