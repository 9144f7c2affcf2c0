package com.talrivik.appsdertom.model;

import java.util.List;

/**
 * Wrapper for options
 */
public class Options {

    public boolean searchable;
    public boolean required;
    public boolean multiSelect;

    /**
     * Raw List, so element types are not checked when adding or reading.
     */
    public List choices;
}
