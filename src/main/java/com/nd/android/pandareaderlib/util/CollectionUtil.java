package com.nd.android.pandareaderlib.util;

import java.util.Collection;

/** Collection sizes. */
public class CollectionUtil {

    /** The number of items; 0 for none. */
    public static int size(Collection<?> items) {
        return items == null ? 0 : items.size();
    }

    public static int getSize(Collection<?> items) {
        return size(items);
    }
}
