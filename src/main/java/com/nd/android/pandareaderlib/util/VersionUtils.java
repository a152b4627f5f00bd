package com.nd.android.pandareaderlib.util;

import android.content.Context;
import android.content.SharedPreferences;

/** The app version last run, kept across runs, so that work runs once per version. */
public class VersionUtils {

    private static final String FILE = "version";
    private static final String KEY_VERSION = "last_version";
    private static final String KEY_SCAN_MODE = "scan_mode";

    private static SharedPreferences prefs(Context context) {
        Context c = context != null ? context : com.baidu.shucheng91.ApplicationInit.baseContext;
        return c == null ? null : c.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /** The version recorded last; null before the first record. */
    public static String getLastVersion(Context context) {
        SharedPreferences prefs = prefs(context);
        return prefs == null ? null : prefs.getString(KEY_VERSION, null);
    }

    public static boolean isRecorded(Context context, String version) {
        String last = getLastVersion(context);
        return last != null && last.equals(version);
    }

    public static void record(Context context, String version) {
        SharedPreferences prefs = prefs(context);
        if (prefs != null) {
            prefs.edit().putString(KEY_VERSION, version).apply();
        }
    }

    /** The stored shelf scan mode; 0 (none) until one is stored. */
    public static int getScanMode() {
        SharedPreferences prefs = prefs(null);
        return prefs == null ? 0 : prefs.getInt(KEY_SCAN_MODE, 0);
    }
}
