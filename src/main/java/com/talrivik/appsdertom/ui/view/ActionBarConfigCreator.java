/*
 * Parcelable creator that rebuilds action bar config objects from a Parcel through the config's
 * Parcel constructor.
 */
package com.talrivik.appsdertom.ui.view;

import android.os.Parcel;
import android.os.Parcelable;

class ActionBarConfigCreator implements Parcelable.Creator<AvitoActionBar.AvitoActionBarConfig> {

    @Override
    public AvitoActionBar.AvitoActionBarConfig createFromParcel(Parcel source) {
        return newConfig(source);
    }

    @Override
    public AvitoActionBar.AvitoActionBarConfig[] newArray(int size) {
        return newConfigArray(size);
    }

    public AvitoActionBar.AvitoActionBarConfig newConfig(Parcel in) {
        return new AvitoActionBar.AvitoActionBarConfig(in);
    }

    public AvitoActionBar.AvitoActionBarConfig[] newConfigArray(int size) {
        // Returns an array of the given size whose slots all start as null.
        return new AvitoActionBar.AvitoActionBarConfig[size];
    }
}
