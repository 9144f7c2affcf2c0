/*
 * Search switches for a category, with keyed items that each carry their own metro-search flag.
 */
package com.talrivik.appsdertom.model;

import java.util.List;

/**
 * Wrapper for options
 */
public class Options {

    public boolean searchByMetro;
    public boolean searchByPrice;
    public boolean searchByGeo;

    public List<FlagKeyedItem> metroOverrides;
}
