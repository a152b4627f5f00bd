package com.baidu.shucheng91.util;

import android.content.Context;

/** The statistics calls of the callers that name StatisticsUtils; sent as {@link StatHelper} sends them. */
public class StatisticsUtils extends StatHelper {

    public static void logEvent(Context context, Object... values) {
        send(context, "logEvent", values);
    }
}
