package com.baidu.shucheng91.util;

import java.util.Collection;

/** Collection helpers. */
public class ListUtils {

    /** The number of items; 0 for none. */
    public static int size(Collection<?> items) {
        return items == null ? 0 : items.size();
    }

    /** The items as one comma-separated text, for a statistics record; "" for none. */
    public static String history(Collection<?> items) {
        StringBuilder sb = new StringBuilder();
        if (items != null) {
            for (Object item : items) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(item);
            }
        }
        return sb.toString();
    }
}
