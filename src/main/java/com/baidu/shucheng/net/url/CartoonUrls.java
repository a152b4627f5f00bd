package com.baidu.shucheng.net.url;

import com.baidu.shucheng91.common.UrlBuilder;

/**
 * The rankings' URLs (made by UrlBuilder, so under the server setting).
 */
public class CartoonUrls {

    /** A page of a ranking: its kind (masterKey), its key, the period ("week", "month"). */
    public static String getRankUrl(String masterKey, String key, String period, int page, int pageSize) {
        return UrlBuilder.build("/api/rank/list?master=" + UrlBuilder.encode(masterKey) + "&key=" + UrlBuilder.encode(key)
                + "&period=" + UrlBuilder.encode(period) + "&page=" + page + "&size=" + pageSize);
    }

    /** The rankings' kinds and their conditions. */
    public static String getRankCategoryUrl() {
        return UrlBuilder.build("/api/rank/category");
    }
}
