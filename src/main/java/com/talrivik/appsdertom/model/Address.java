/*
 * Plain data holder pairing a location node and catalog JSON with coordinates.
 */
package com.talrivik.appsdertom.model;

public class Address {
    public LocationNode location;
    public String catalogJson;
    public double latitude;
    public double longitude;
}
