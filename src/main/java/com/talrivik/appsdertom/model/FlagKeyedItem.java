package com.talrivik.appsdertom.model;

public class FlagKeyedItem extends KeyedItem {
    /**
     * Keyed item with a selection state; it defaults to false.
     */
    public boolean selected;
}
