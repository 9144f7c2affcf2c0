package com.talrivik.appsdertom.model;

public class Shipment {
    public String price;
    public String title;
    public String description;
    
    @Override
    public String toString() {
        // Labelled Package, printing title, description and price in that order.
        return "Package["+title+","+description+","+price+"]";
    }
}
