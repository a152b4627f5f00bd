package com.nd.android.pandareaderlib.util;

/** Text checks. */
public class TextUtil {

    /** True for null or "". */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
