/*
 * Wraps the NetworkUtils checks in Context-taking signatures for the comic screens; every method
 * ignores its context.
 */
package com.baidu.shucheng91.bookread.cartoon.util;

import android.content.Context;

import com.baidu.shucheng91.download.NetworkUtils;

/** The comic screens' network checks (see NetworkUtils). */
public class CartoonNetworkUtils extends NetworkUtils {

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable();
    }

    /**
     * Overloads differ by arity, so this calls the no-argument check and not itself.
     */
    public static boolean isNetworkAvailable(Context context) {
        return isNetworkAvailable();
    }

    public static boolean isWifiConnected(Context context) {
        return isWifi();
    }
}
