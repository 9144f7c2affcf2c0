/*
 * Copies a list of boxed Longs into a new primitive array of the same length and order; a null
 * element throws NullPointerException when it is unboxed.
 */
package com.talrivik.appsdertom.util;

import java.util.List;

public final class ListUtils {

    public static long[] toLongArray(List<Long> list) {
        long[] array = new long[list.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = list.get(i);
        }
        return array;
    }
}
