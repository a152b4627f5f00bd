package com.baidu.shucheng91.zone.loder;

import android.content.Context;

import com.baidu.shucheng91.ApplicationInit;

/** The chapter download setting: whether chapters are fetched over Wi-Fi only (off unless set). */
public class LoaderConfig {

    private static final String PREFS = "chapter_loader";
    private static final String KEY_ONLY_WIFI = "only_wifi";

    public static boolean isOnlyWifi() {
        return ApplicationInit.baseContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getBoolean(KEY_ONLY_WIFI, false);
    }
}
