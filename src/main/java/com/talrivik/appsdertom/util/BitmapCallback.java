/*
 * Receives the non-null bitmap BitmapLoadTask decodes, unless the task was cancelled.
 */
package com.talrivik.appsdertom.util;

import android.graphics.Bitmap;

/**
 * Callback to use when loading bitmap into ImageView or view within the list.
 * 
 */
public interface BitmapCallback {
    
    void onBitmapLoaded(Bitmap result);
}
