package com.nd.android.pandareader.push;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The push services' local state (the "push_prefs" preferences file): each service's switch, its
 * registration ids, and which service registered last.
 */
public class PushPrefs {

    public static final String KEY_SERVICE = "push_service";
    public static final String KEY_REG_ID = "push_reg_id";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("push_prefs", Context.MODE_PRIVATE);
    }

    public static void setPushEnabled(Context context, String serviceName, boolean enable) {
        prefs(context).edit().putBoolean(serviceName + "_enabled", enable).apply();
    }

    public static boolean isPushEnabled(Context context, String serviceName) {
        return prefs(context).getBoolean(serviceName + "_enabled", true);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    /** Records the id a service handed out as the device's current push registration. */
    public static void onRegistered(Context context, String serviceName, String regId) {
        prefs(context).edit().putString(KEY_SERVICE, serviceName).putString(KEY_REG_ID, regId).apply();
    }
}
