package com.talrivik.appsdertom.model;

abstract class KeyedItem {
    public String firstKey;
    public String secondKey;

    /**
     * This item's firstKey and secondKey must be non-null, or the comparison throws.
     */
    public boolean matches(String firstKey, String secondKey) {
        return this.firstKey.equals(firstKey) && this.secondKey.equals(secondKey);
    }
}
