package com.baidu.shucheng91.util;

import android.content.Context;

/** The statistics calls of the callers that name AnalyticsUtils; sent as {@link StatHelper} sends them. */
public class AnalyticsUtils extends StatHelper {

    public static void onEvent(Context context, Object... values) {
        send(context, "onEvent", values);
    }
}
