/*
 * Installs a disk-backed HTTP response cache of 10,485,760 bytes (10 × 1024 × 1024) in an http
 * subdirectory of the app cache dir. It prefers the platform android.net.http.HttpResponseCache
 * and falls back to the integralblue library, and backend records which one succeeded.
 */
package com.talrivik.appsdertom.cache;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import java.io.File;

/**
 * HTTP cache on a disk.
 * This class installs an HTTP cache to any URLConnection
 * in the VM.
 */
public class HttpCache {

    private static final String TAG = HttpCache.class.getSimpleName();

    private static final long CACHE_SIZE_BYTES = 10 * 1024 * 1024; // = 10 MB

    private CacheBackend backend;

    /**
	 * @param ctx Application context.
	 * @return true on success, false on failure
     */
    @SuppressLint("NewApi")
    public boolean install(Context ctx) {
        boolean cacheSet = false;

        if (ctx != null) {
            File httpCacheDir = new File(ctx.getCacheDir(), "http");
            try {
                // Because the call goes through reflection, a missing platform class or method
                // surfaces as a caught exception at run time, which routes control to the
                // fallback.
                Class.forName("android.net.http.HttpResponseCache")
                    .getMethod("install", File.class, long.class)
                    .invoke(null, httpCacheDir, CACHE_SIZE_BYTES);
                backend = CacheBackend.NATIVE;
            } catch (Exception httpResponseCacheNotAvailable) {
                Log.e(TAG, "android.net.http.HttpResponseCache is not available");
            }

            // backend is never reset, so on a repeat call a value left by an earlier success skips
            // the fallback and still counts as success.
            if (backend == null) {
                try {
                    com.integralblue.httpresponsecache.HttpResponseCache.install(httpCacheDir, CACHE_SIZE_BYTES);
                    backend = CacheBackend.INTEGRALBLUE_IMPL;
                } catch (Exception integralblueHttpResponseCacheNotAvailable) {
                    Log.e(TAG, "Failed to set up com.integralblue.httpresponsecache.HttpResponseCache");
                }
            }

            if (backend != null) {
                cacheSet = true;
            }
        }
        return cacheSet;
    }
}
