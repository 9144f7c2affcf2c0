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

    public String url;

    public long timestamp;

    public String image;
    
    public List<ImageUrls> images;

    public String title;

    public String description;
    
    public String details;
    
    public Price priceInfo;

    /**
     * Catalog JSON used to look up the category and location names
     */
    public String catalogJson;

    /**
     * Category linked to this advert
     */
    public String categoryId;
    public String categoryName;

    /**
     * Location linked to this advert
     */
    public String locationId;
    public String locationName;
    public String addressLine;

    public AdStatus condition;
    public Attribute address;
    public ItemGroup delivery;
    public PersonName contacts;
    public String sellerName;
    public List<String> parameters;
    
    public int viewCount;

    public String priceText;

    public String status;
    public boolean promoted;

    @Override
    public String toString() {
        return title + " [id=" + id + "]";
    }

    /**
     * The name is cached once found. A null result is not cached, so the lookup runs again on the
     * next call.
     */
    public String getCategoryName() {
        if (categoryName == null) {
            categoryName = Location2.lookupName(catalogJson, categoryId);
        }

        return categoryName;
    }

    /**
     * Same lazy caching as getCategoryName. Both read catalogJson, so a later change to it does
     * not refresh a cached name.
     */
    public String getLocationName() {
        if (locationName == null) {
            locationName = Station.lookupMetroName(catalogJson, locationId);
        }

        return locationName;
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
