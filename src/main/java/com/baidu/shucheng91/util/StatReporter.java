package com.baidu.shucheng91.util;

import android.content.Context;

/** The statistics calls of the callers that name StatReporter; sent as {@link StatHelper} sends them. */
public class StatReporter extends StatHelper {

    public static void reportClick(Context context, Object... values) {
        send(context, "reportClick", values);
    }

    public static void reportPageView(Context context, Object... values) {
        send(context, "reportPageView", values);
    }
}
