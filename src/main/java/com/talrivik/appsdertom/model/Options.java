package com.talrivik.appsdertom.model;

import java.util.List;

/**
 * Wrapper for options
 */
public class Options {

    public boolean searchable;
    public boolean required;
    public boolean multiSelect;

    public List<FlagKeyedItem> choices;
}
