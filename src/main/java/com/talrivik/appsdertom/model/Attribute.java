package com.talrivik.appsdertom.model;

public class Attribute {
    public String name;
    public String value;
}
