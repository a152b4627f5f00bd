package com.baidu.shucheng.net.url;

import com.baidu.shucheng91.common.UrlBuilder;

/**
 * Pages of a paged list URL (made by UrlBuilder, so under the server setting).
 */
public class PageUrlBuilder {

    /** The url's page (1-based) of pageSize rows. */
    public static String build(String url, int page, int pageSize) {
        String full = UrlBuilder.build(url);
        return full + (full.contains("?") ? "&" : "?") + "page=" + page + "&size=" + pageSize;
    }
}
