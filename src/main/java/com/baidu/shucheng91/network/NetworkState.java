package com.baidu.shucheng91.network;

import com.baidu.shucheng91.download.NetworkUtils;

/**
 * The device's network as a download sees it: a download on a network other than Wi-Fi is the
 * user's choice.
 */
public class NetworkState {

    private static final NetworkState INSTANCE = new NetworkState();

    public static NetworkState getInstance() {
        return INSTANCE;
    }

    /** = getInstance().isNetworkAvailable(). */
    public static boolean isConnected() {
        return getInstance().isNetworkAvailable();
    }

    public boolean isNetworkAvailable() {
        return NetworkUtils.isNetworkAvailable();
    }

    /** True on a connected network that is not Wi-Fi (mobile data). */
    public boolean isChoiceRequired() {
        return NetworkUtils.isNetworkAvailable() && !NetworkUtils.isWifi();
    }
}
