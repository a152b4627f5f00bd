package com.baidu.shucheng91.share.weiboapi;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * The Weibo account kept for sharing: its access token (with expiry) and user name, in the app's
 * preferences.
 */
public class ShareInfoUtil {

    private static final String PREFS = "weibo_share_account";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void saveAccessToken(Context context, Oauth2AccessToken token) {
        if (context == null || token == null) {
            return;
        }
        prefs(context).edit().putString("token", token.getToken())
                .putLong("expires_time", token.getExpiresTime()).apply();
    }

    /** The saved token; with none saved, an empty token (no valid session), never null. */
    public static Oauth2AccessToken readAccessToken(Context context) {
        String token = prefs(context).getString("token", "");
        Oauth2AccessToken accessToken = new Oauth2AccessToken(token, null);
        accessToken.setExpiresTime(prefs(context).getLong("expires_time", 0));
        return accessToken;
    }

    public static void saveUserName(Context context, String name) {
        if (context != null) {
            prefs(context).edit().putString("user_name", name).apply();
        }
    }

    public static String getUserName(Context context) {
        return prefs(context).getString("user_name", "");
    }

    public static void clearAccount(Context context) {
        prefs(context).edit().clear().apply();
    }
}
