package com.baidu.shucheng.net.url;

import com.baidu.shucheng91.common.UrlBuilder;

/**
 * URLs of the account and user screens, made from the one server setting. Each part adds the
 * URL methods of its own endpoints.
 */
public class LoginUrlBuilder {

    public static String buildUrl(String url) {
        return UrlBuilder.build(url);
    }

    public static String completeUrl(String url) {
        return UrlBuilder.build(url);
    }

    /** One welfare page of the today-free helper (its books, or its modules). */
    public static String getWelfarePageUrl(String pageId) {
        return UrlBuilder.build("/api/welfare/page?id=" + UrlBuilder.encode(pageId));
    }

    /** The coupon of a today-coupon welfare page. */
    public static String getTodayCouponUrl(String pageId) {
        return UrlBuilder.build("/api/welfare/coupon?id=" + UrlBuilder.encode(pageId));
    }

    /** The service action a page names (do_api: a path, or a full URL), e.g. receiving a coupon. */
    public static String getDoApiUrl(String doApi) {
        return UrlBuilder.build(doApi);
    }
}
