package com.baidu.shucheng91.util;

import android.content.Context;

/** The statistics calls of the callers that name EventStatistics; sent as {@link StatHelper} sends them. */
public class EventStatistics extends StatHelper {

    public static void onEvent(Context context, Object... values) {
        send(context, "onEvent", values);
    }
}
