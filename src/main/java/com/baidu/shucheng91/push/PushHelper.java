package com.baidu.shucheng91.push;

import android.content.Context;

import com.nd.android.pandareader.push.PushPrefs;

/**
 * The push helper: a service's values kept in the push preferences (saveValue = putString,
 * setPushToken = onRegistered).
 */
public class PushHelper extends PushPrefs {

    public static void saveValue(Context context, String key, String value) {
        putString(context, key, value);
    }

    public static void setPushToken(Context context, String serviceName, String token) {
        onRegistered(context, serviceName, token);
    }
}
