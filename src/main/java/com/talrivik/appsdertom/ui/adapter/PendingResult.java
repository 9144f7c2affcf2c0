/*
 * Holds one request outcome for later replay: either an error or a result, along with the request
 * type and parameters. Each constructor leaves the other field null, and ResultDispatcher picks
 * failure or success by whether error is null.
 */
package com.talrivik.appsdertom.ui.adapter;

import com.talrivik.appsdertom.api.request.RequestType;

import java.util.TreeMap;

class PendingResult {
    public final RequestType request;
    public final Exception error;
    public final Object result;
    public final TreeMap params;

    public PendingResult(RequestType request, Exception error, TreeMap params) {
        this.request = request;
        this.error = error;
        this.params = params;
        result = null;
    }

    public PendingResult(RequestType request, Object result, TreeMap params) {
        this.request = request;
        this.error = null;
        this.params = params;
        this.result = result;
    }
}
