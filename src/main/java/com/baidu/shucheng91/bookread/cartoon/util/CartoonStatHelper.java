package com.baidu.shucheng91.bookread.cartoon.util;

import android.content.Context;

import com.baidu.shucheng91.util.StatHelper;

/** Records the taps of the comic end page through the app's statistics. */
public class CartoonStatHelper {
    public static final String ACTION_COMMENT_LIST = "comicEndCommentList";
    public static final String ACTION_SHARE = "comicEndShare";
    public static final String ACTION_CATEGORY = "comicEndCategory";
    public static final String ACTION_MORE = "comicEndMore";

    public static void logAction(String action, String bookId, Context context) {
        StatHelper.logEvent(context, action, bookId);
    }
}
