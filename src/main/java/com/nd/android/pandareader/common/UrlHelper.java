package com.nd.android.pandareader.common;

import com.baidu.shucheng91.common.UrlBuilder;

/** The older screens' names for making a full service URL (see UrlBuilder.build). */
public class UrlHelper {

    public static String buildUrl(String url) {
        return UrlBuilder.build(url);
    }

    public static String toRequestUrl(String url) {
        return UrlBuilder.build(url);
    }

    /** The path a visit link carries, as the link wrote it (without surrounding blanks). */
    public static String getUrl(String url) {
        return url != null ? url.trim() : null;
    }
}
