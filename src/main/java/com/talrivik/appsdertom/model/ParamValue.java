package com.talrivik.appsdertom.model;

import java.util.List;

/**
 * Represents single value for a select type
 */
public class ParamValue {
    public String id;
    public String label;

    public List<CategoryParams> children;

    @Override
    public String toString() {
        // Prints only id and label; children are left out.
        return "ParamValue[" + id + "," + label + "]";
    }
}
