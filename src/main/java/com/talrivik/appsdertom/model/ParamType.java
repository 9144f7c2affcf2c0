/*
 * Three kinds of category parameter, which parse maps from their exact lowercase names.
 */
package com.talrivik.appsdertom.model;

/**
 * Enumeration of category parameter types
 */
public enum ParamType {
    SELECT,
    NUMERIC,
    CHAR;

    /**
     * Any other string, including a different case, yields null. A null type throws
     * NullPointerException at type.equals.
     */
    public static ParamType parse(String type) {
        if (type.equals("select")) {
            return SELECT;
        } else if (type.equals("numeric")) {
            return NUMERIC;
        } else if (type.equals("char")) {
            return CHAR;
        } else {
            return null;
        }
    }
}
