/*
 * Holds a query and its suggestion strings, and toString prints both.
 */
package com.talrivik.appsdertom.model;

import java.util.List;

public class Suggest {
    public String query;
    public List<String> suggestions;

    @Override
    public String toString() {
        return "Suggest[" + query + ", " + suggestions + "]";
    }
}
