package com.nd.android.pandareader.common;

import com.baidu.shucheng91.common.UrlBuilder;

/** Turns a service path (or URL) into the full URL under the one server setting. */
public class ServiceUrlResolver {

    public static String resolve(String url) {
        return UrlBuilder.toAbsolute(url);
    }
}
