package com.baidu.shucheng.ui.cloud.oauth;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.shucheng91.ApplicationInit;

/** The cloud disk's sign-in: its access token and user name, kept in the app's preferences. */
public class BaiduAuthManager {

    private static final BaiduAuthManager INSTANCE = new BaiduAuthManager();

    public static BaiduAuthManager getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return ApplicationInit.baseContext.getSharedPreferences("baidu_auth", Context.MODE_PRIVATE);
    }

    /** The token, or null when not signed in. */
    public String getAccessToken() {
        return prefs().getString("access_token", null);
    }

    public void setAccessToken(String token) {
        prefs().edit().putString("access_token", token).apply();
    }

    public String getUserName() {
        return prefs().getString("user_name", "");
    }

    public void setUserName(String name) {
        prefs().edit().putString("user_name", name).apply();
    }

    /** Signs out: the token and name go. */
    public void logout() {
        prefs().edit().clear().apply();
    }
}
