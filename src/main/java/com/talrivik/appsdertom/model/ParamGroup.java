package com.talrivik.appsdertom.model;

import java.util.List;

public class ParamGroup {
    public Label label;
    /**
     * The wildcard makes the list read-only for adds, apart from null.
     */
    public List<? extends KeyedItem> items;
}
