/*
 * Holds URLs of one image in several sizes and maps a pixel width to one of them. get and set
 * share the same mapping, so a URL set for a width is read back for that width.
 */
package com.talrivik.appsdertom.model;

/**
 * Container element for a set of URLs for same image in different sizes
 */
public class ImageUrls {
    public String thumbnail;
    public String medium;
    public String small;
    public String normal;
    public String large;

    public String getUrlForWidth(int width) {
        String url;
        switch (width) {
            // 120 selects thumbnail, 160 and 240 share medium, and any other width, such as 200,
            // falls to small. normal and large are never reached here.
            case 120:
                url = thumbnail;
                break;
            case 160:
                /* fall-through */
            case 240:
                url = medium;
                break;
            default:
                url = small;
                break;
        }

        return url;
    }

    public void setUrlForWidth(int width, String url) {
        switch (width) {
            case 120:
                thumbnail = url;
                break;
            case 160:
                /* fall-through */
            case 240:
                medium = url;
                break;
            default:
                small = url;
                break;
        }
    }
}
