package com.baidu.shucheng91.download;

/** NetworkUtils under the name the favourites upload uses. */
public class NetworkChecker extends NetworkUtils {
}
