package com.talrivik.appsdertom.model;

/**
 * Wrapper for toggle flags
 */
public class Toggle {
    /**
     * Plain holder; the defaults are false and 0 until they are set.
     */
    public boolean hasTitle;
    public int photoLimit;
}
