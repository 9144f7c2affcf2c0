/*
 * Keyed item that pairs a paramId and a valueId with a display Label.
 */
package com.talrivik.appsdertom.model;

public class ObjectKeyedItem extends KeyedItem {
    public Label label;
}
