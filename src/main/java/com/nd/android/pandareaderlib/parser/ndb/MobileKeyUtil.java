package com.nd.android.pandareaderlib.parser.ndb;

import android.content.Context;
import android.provider.Settings;

/**
 * The key the book service knows this device by: the device's Android id.
 */
public class MobileKeyUtil {

    public static String getMobileKey(Context context) {
        String id = context != null
                ? Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) : null;
        return id != null ? id : "";
    }
}
