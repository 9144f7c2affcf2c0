package com.talrivik.appsdertom.cache;

/**
 * Specific backend that was initiated when HttpResponseCache.install() was called.
 */
enum CacheBackend {
    /* Android integrated http cache */
    NATIVE,
    /* Fallback: integralblue HttpResponseCache */
    INTEGRALBLUE_IMPL
};
