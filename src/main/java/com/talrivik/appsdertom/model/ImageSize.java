package com.talrivik.appsdertom.model;

/**
 * Simple enumeration to hold different image sizes
 */
public enum ImageSize {
    /**
     * Has no constant for thumbnail or medium; Advert.getImagesForSize maps these three.
     */
    LARGE,
    NORMAL,
    SMALL;
}
