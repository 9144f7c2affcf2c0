package com.talrivik.appsdertom.model;

public class FlagKeyedItem extends KeyedItem {
    /**
     * Keyed item with its own metro-search flag; it defaults to false.
     */
    public boolean searchByMetro;
}
