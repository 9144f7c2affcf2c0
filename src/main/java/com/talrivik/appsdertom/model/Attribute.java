/*
 * Plain holder for two string counts, a total and today's.
 */
package com.talrivik.appsdertom.model;

public class Attribute {
    public String total;
    public String today;
}
