package com.talrivik.appsdertom.model;

public class Shipment {
    public String description;
    public String code;
    public String name;
    
    @Override
    public String toString() {
        // Labelled Package, printing code, name and description in that order.
        return "Package["+code+","+name+","+description+"]";
    }
}
