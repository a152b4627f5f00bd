package com.baidu.shucheng91.util;

/** The name part of the callers use for {@link Utils}: the same helpers under a second name. */
public class UrlUtil extends Utils {

    /** The older share menu's name for {@link com.baidu.shucheng91.common.UrlBuilder#buildUrl}. */
    public static String buildUrl(String url) {
        return com.baidu.shucheng91.common.UrlBuilder.buildUrl(url);
    }
}
