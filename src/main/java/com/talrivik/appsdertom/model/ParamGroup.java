/*
 * A labelled group of keyed items, each carrying its own Label.
 */
package com.talrivik.appsdertom.model;

import java.util.List;

public class ParamGroup {
    public Label label;
    public List<ObjectKeyedItem> items;
}
