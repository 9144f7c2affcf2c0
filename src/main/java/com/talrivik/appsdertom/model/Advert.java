package com.talrivik.appsdertom.model;

import java.util.List;

/**
 * Model of an advert
 */
public class Advert {

    /**
     * Unique identifier of this advert
     */
    public String id;

    public String metroType;

    public long timestamp;

    public String categoryId;
    
    public List<ImageUrls> images;

    public String title;

    public String address;
    
    public String userType;
    
    public Price priceInfo;

    /**
     * Catalog JSON used to look up the location and metro names
     */
    public String catalogJson;

    /**
     * Location linked to this advert
     */
    public String locationId;
    public String locationName;

    /**
     * Metro station linked to this advert
     */
    public String metroId;
    public String metroName;
    public String longitude;

    public AdStatus status;
    public Attribute stats;
    public ItemGroup params;
    public PersonName seller;
    public String description;
    public List<String> services;
    
    public int imageCount;

    public String latitude;

    public String phone;
    public boolean phoneOnly;

    @Override
    public String toString() {
        return title + " [id=" + id + "]";
    }

    /**
     * The name is cached once found. A null result is not cached, so the lookup runs again on the
     * next call.
     */
    public String getLocationName() {
        if (locationName == null) {
            locationName = LocationNode.lookupName(catalogJson, locationId);
        }

        return locationName;
    }

    /**
     * Same lazy caching as getLocationName. Both read catalogJson, so a later change to it does
     * not refresh a cached name.
     */
    public String getMetroName() {
        if (metroName == null) {
            metroName = Station.lookupMetroName(catalogJson, metroId);
        }

        return metroName;
    }

    /**
     * Gives null when images is null. Entries are null where an ImageUrls lacks that size, and a
     * null imgSize throws.
     */
    public String[] getImagesForSize(ImageSize imgSize) {
        String[] arr = null;
        if (images != null) {
            arr = new String[images.size()];
            for (int i = 0; i < images.size(); i++) {
                ImageUrls imgUrls = images.get(i);
                switch (imgSize) {
                    case LARGE:
                        arr[i] = imgUrls.large;
                        break;
                    case NORMAL:
                        arr[i] = imgUrls.normal;
                        break;
                    case SMALL:
                        arr[i] = imgUrls.small;
                        break;
                }
            }
        }

        return arr;
    }

    /**
     * Gives 0 for a null or non-numeric id, which cannot be told apart from an id of "0".
     */
    public long parseIdAsLong() {
        long idLong = 0;
        try {
            idLong = Long.parseLong(id);
        } catch (NumberFormatException nfe) {
            // not a number: zero is returned
        }

        return idLong;
    }
}
