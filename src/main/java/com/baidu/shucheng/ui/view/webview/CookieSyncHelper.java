package com.baidu.shucheng.ui.view.webview;

import android.content.Context;
import android.webkit.CookieManager;

/**
 * Writes the web views' cookies through to storage after a screen set them (CookieHelper callers
 * point here).
 */
public final class CookieSyncHelper {

    private static CookieSyncHelper instance;

    private CookieSyncHelper() {
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new CookieSyncHelper();
        }
    }

    public static synchronized CookieSyncHelper getInstance() {
        if (instance == null) {
            instance = new CookieSyncHelper();
        }
        return instance;
    }

    public void sync() {
        CookieManager.getInstance().flush();
    }
}
