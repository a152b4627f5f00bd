package app.framework.core.net.url;

import com.baidu.shucheng91.common.UrlBuilder;

/**
 * The daily sign-in page's service addresses (all made with UrlBuilder, so from the server
 * setting).
 */
public final class UrlFactory {

    private UrlFactory() {
    }

    /** Signs today when not done yet and answers the sign-in page (sign.status 0: signed just now). */
    public static String getSignUrl() {
        return UrlBuilder.build("/api/sign/page");
    }

    /** What a catch-up sign offers now. */
    public static String getReplenishInfoUrl() {
        return UrlBuilder.getReplenishInfoUrl();
    }

    /** Makes up the missed days. */
    public static String getReplenishSignUrl() {
        return UrlBuilder.getReplenishSignUrl();
    }

    /** Receives the reached sign task's reward; answers the received gifts. */
    public static String getTaskReceiveUrl() {
        return UrlBuilder.build("/api/sign/task");
    }

    /** The bonus of a watched reward video (signare: the request's signature). */
    public static String getVideoRewardUrl(int signNum, int adType, String signare) {
        return UrlBuilder.build("/api/sign/video?sign_ad_num=" + signNum + "&sign_ad_type=" + adType + "&signare="
                + UrlBuilder.encode(signare));
    }

    /** A page link of the service made absolute (with the common parameters). */
    public static String buildWebUrl(String url) {
        return UrlBuilder.build(url);
    }
}
