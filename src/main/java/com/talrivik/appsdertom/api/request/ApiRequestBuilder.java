/*
 * Collects the callback, request type, path, optional parameter map and optional cache control for
 * one request; build() passes the builder to a new ApiRequestTask, which copies these fields
 * directly.
 */
package com.talrivik.appsdertom.api.request;

import com.talrivik.appsdertom.cache.CacheControl;

import java.util.TreeMap;

public class ApiRequestBuilder {
    final ResponseCallback callback;
    final RequestType requestType;
    final String path;
    /**
     * Stays null unless withParams is called; the task then uses an empty map instead.
     */
    TreeMap params;
    CacheControl cacheControl;

    public ApiRequestBuilder(ResponseCallback callback, RequestType type, String path) {
        this.callback = callback;
        this.requestType = type;
        this.path = path;
    }

    public ApiRequestBuilder withParams(TreeMap rp) {
        this.params = rp;
        return this;
    }

    public ApiRequestBuilder withCacheControl(CacheControl cc) {
        this.cacheControl = cc;
        return this;
    }

    public ApiRequestTask build() {
        return new ApiRequestTask(this);
    }
}
