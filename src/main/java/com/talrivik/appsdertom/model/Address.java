package com.talrivik.appsdertom.model;

public class Address {
    public Location2 location;
    public String street;
    /**
     * Plain doubles, so unset coordinates read as 0.0, never null.
     */
    public double latitude;
    public double longitude;
}
