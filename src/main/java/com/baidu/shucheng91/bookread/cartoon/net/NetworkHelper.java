package com.baidu.shucheng91.bookread.cartoon.net;

import android.content.Context;

import com.baidu.shucheng91.download.NetworkUtils;

/** Whether downloaded files come before streaming: whenever the device is not on Wi-Fi. */
public class NetworkHelper {

    public static boolean preferOffline(Context context) {
        return !NetworkUtils.isWifi();
    }
}
