/*
 * Parcelable creator for GridImageItem: unparceling delegates to the GridImageItem(Parcel)
 * constructor, and newArray returns a typed GridImageItem array of the requested size.
 */
package com.talrivik.appsdertom.ui.adapter;

import android.os.Parcel;
import android.os.Parcelable;

class GridImageItemCreator implements Parcelable.Creator {
    
    @Override
    public Object createFromParcel(Parcel in) {
        return createItem(in);
    }

    @Override
    public Object[] newArray(int size) {
        return createArray(size);
    }

    public GridImageItem createItem(Parcel in) {
        return new GridImageItem(in);
    }

    public GridImageItem[] createArray(int size) {
        return new GridImageItem[size];
    }
    
}
