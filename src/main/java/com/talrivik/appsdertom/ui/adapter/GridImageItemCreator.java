package com.talrivik.appsdertom.ui.adapter;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds GridImageItem from a Parcel through its Parcel constructor.
 */
class GridImageItemCreator implements Parcelable.Creator {
    
    @Override
    public Object createFromParcel(Parcel pc) {
        return createItem(pc);
    }

    @Override
    public Object[] newArray(int s) {
        // Returns a typed GridImageItem array of the requested size.
        return createArray(s);
    }

    public GridImageItem createItem(Parcel in) {
        return new GridImageItem(in);
    }

    public GridImageItem[] createArray(int size) {
        return new GridImageItem[size];
    }
    
}
