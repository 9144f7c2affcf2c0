package com.talrivik.appsdertom.model;

import java.util.List;

/**
 * Container element for item pages with extended data for pagination.
 */
public class ItemPage {

    /**
     * Plain holder; the defaults are null, 0 and false until the parser sets them.
     */
    public String cursor;

    public long offset;

    public long limit;

    public List<Advert> items;

    public boolean hasMore;

    public boolean complete;
}
