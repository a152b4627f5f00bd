package com.nd.android.pandareader.util;

import com.baidu.shucheng91.util.Utils;

/** App helpers of the older callers; the rest of its helpers are those of {@link Utils}. */
public class AppUtils extends Utils {

    /** The tag a class logs and registers under: its simple name. */
    public static String getTag(Class<?> type) {
        return type == null ? "" : type.getSimpleName();
    }
}
