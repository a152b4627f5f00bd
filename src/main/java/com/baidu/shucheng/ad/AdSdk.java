package com.baidu.shucheng.ad;

import android.content.Context;

/**
 * Starts the ad SDKs once per process. The SDKs are stand-ins that load no ad, so there is nothing
 * to set up beyond remembering the application context.
 */
public class AdSdk {
    private static Context appContext;

    public static synchronized void init(Context context) {
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }
    }
}
