package com.baidu.shucheng91.util;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.baidu.shucheng91.ApplicationInit;

/** App-internal broadcasts. */
public class BroadcastUtils {

    /** Sends the action as a local broadcast within the app. */
    public static void sendBroadcast(String action) {
        Context context = ApplicationInit.baseContext;
        if (context != null && action != null) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action));
        }
    }
}
