// Stand-in for the older Tencent sign-in client (share.tencent), not served: the token and where it is kept. No real login.
package com.nd.android.pandareader.share.tencent;

import android.content.Context;

/** The Tencent sign-in's saved values (token, expiry, open id ...), one preference a key. */
public final class TencentPrefs {

    public static final String PREFS = "tencent_auth";

    private TencentPrefs() {
    }

    public static void save(Context context, String key, String value) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
