/*
 * Compares the external storage state string with MEDIA_MOUNTED, so read-only mounts and removed
 * or shared storage all give false.
 */
package com.talrivik.appsdertom.util;

import android.os.Environment;

public final class StorageUtils {

    /**
     * True when external storage is mounted for reading and writing.
     */
    public static boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
