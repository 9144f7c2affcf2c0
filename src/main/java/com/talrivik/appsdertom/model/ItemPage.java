package com.talrivik.appsdertom.model;

import java.util.List;

/**
 * Container element for item pages with extended data for pagination.
 */
public class ItemPage {

    /**
     * Plain holder; the defaults are null, 0 and false until the parser sets them.
     */
    public String catalogJson;

    public long count;

    public long lastStamp;

    public List<Advert> items;

    public boolean locationVisible;

    public boolean metroVisible;
}
