package com.baidu.shucheng91.util;

import java.util.Collection;

/** Collection helpers. */
public class ListUtils {

    /** The number of items; 0 for none. */
    public static int size(Collection<?> items) {
        return items == null ? 0 : items.size();
    }
}
