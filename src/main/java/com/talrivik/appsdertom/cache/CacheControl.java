package com.talrivik.appsdertom.cache;

/**
 * A directive passed to the cache as a Cache-Control header
 */
public enum CacheControl {

    /**
     * Always re-validate the resource with the server
     */
    NO_CACHE("no-cache"),

    /**
     * Cached data has to be re-validated with the server
     */
    MAX_AGE_EQ_0("max-age=0"),

    /**
     * Only use cached data
     */
    ONLY_IF_CACHED("only-if-cached"),

    /**
     * Accept cached data that is stale by up to the given number of seconds
     */
    MAX_STALE_EQ("max-stale=", 0);

    /**
     * Set only in the constructors, so each constant's header value is fixed.
     */
    private String directive;

    private int staleSeconds;

    CacheControl(String directive) {
        this.directive = directive;
    }

    CacheControl(String directive, int staleSeconds) {
        this(directive);
        this.staleSeconds = staleSeconds;
    }

    /**
     * Only MAX_STALE_EQ appends its seconds. Its count is always 0, so it yields "max-stale=0";
     * the other constants return their directive unchanged.
     */
    public String toHeaderValue() {
        String result = directive;
        switch (this) {
            case MAX_STALE_EQ:
                result += staleSeconds;
                break;
            default:
                break;
        }

        return result;
    }
}
