package com.talrivik.appsdertom.ui.adapter;

import com.talrivik.appsdertom.api.request.RequestType;

import java.util.TreeMap;

/**
 * Holds one buffered response; a non-null error means failure, otherwise result applies.
 */
class PendingResult {
    public final RequestType request;
    public final Exception error;
    public final Object result;
    public final TreeMap params;

    public PendingResult(RequestType req, Exception err, TreeMap prm) {
        this.request = req;
        this.error = err;
        this.params = prm;
        result = null;
    }

    /**
     * The result may be null; only the error field tells the two kinds apart.
     */
    public PendingResult(RequestType req, Object res, TreeMap prm) {
        this.request = req;
        this.error = null;
        this.params = prm;
        result = res;
    }
}
