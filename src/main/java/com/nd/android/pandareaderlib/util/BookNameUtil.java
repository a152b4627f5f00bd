package com.nd.android.pandareaderlib.util;

import com.baidu.shucheng91.util.Utils;

/** Book names. */
public class BookNameUtil {

    /** The name without surrounding book-title brackets and without characters a file may not hold. */
    public static String format(String name) {
        return Utils.normalizeBookName(name);
    }
}
