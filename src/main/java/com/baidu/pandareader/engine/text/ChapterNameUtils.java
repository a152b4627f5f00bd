package com.baidu.pandareader.engine.text;

import android.text.TextUtils;

/**
 * Chapter names as shown in lists.
 */
public class ChapterNameUtils {

    /** The name trimmed, with runs of white space (line breaks, tabs) as one space. */
    public static String formatChapterName(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        return name.trim().replaceAll("\\s+", " ");
    }

    /** = formatChapterName. */
    public static String format(String name) {
        return formatChapterName(name);
    }
}
