package com.baidu.shucheng.net.url;

import com.baidu.shucheng91.common.UrlBuilder;

import lib.core.base.net.url.UrlConfig;

/**
 * The book service's address: the one server setting of the app. Every URL builder makes its URLs
 * from {@link #baseUrl}; tests and the start command point it at the local book-service stand-in.
 */
public class ServerConfig {

    /** Scheme, host and port of the book service, without a trailing slash. */
    public static volatile String baseUrl = "http://127.0.0.1:8080";

    public static String getBaseUrl() {
        return baseUrl;
    }

    public static void setBaseUrl(String url) {
        baseUrl = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
        com.baidu.shucheng91.AppConfig.useServer(baseUrl);
    }

    /** The service's page of a number: 5 is the book store's category page; null for others. */
    public static String getUrl(int page) {
        return page == 5 ? UrlBuilder.build("/web/category") : null;
    }

    /** The help page with the common problems (the announcement list links it). */
    public static String getCommProblemUrl() {
        return UrlBuilder.build("/web/help");
    }

    /** The page ranking all hot search keywords (the older search page's "more"). */
    public static String getHotKeyRankUrl() {
        return UrlBuilder.build("/web/hotkeys");
    }

    /** The help page telling how monthly tickets are earned. */
    public static String getTicketHelpUrl() {
        return UrlBuilder.build("/web/help?topic=ticket");
    }

    /** The recharge page (amount: the coins offered, or null for any amount). */
    public static String getRechargeUrl(String amount) {
        return UrlBuilder.build("/web/recharge?amount=" + (amount == null ? "0" : UrlBuilder.encode(amount)));
    }

    // The pages the older "me" tab (PersonalFragment) opens.

    /** The signed-in user's own page (the avatar opens it). */
    public static String getUserCenterUrl() {
        return UrlBuilder.build("/web/usercenter");
    }

    public static String getAboutUrl() {
        return UrlConfig.getAboutUrl();
    }

    /** The account page: balance, gift coins and purchases. */
    public static String getAccountUrl() {
        return UrlBuilder.build("/web/account");
    }

    public static String getCommentUrl() {
        return UrlConfig.getCommentUrl();
    }

    public static String getFeedbackUrl() {
        return UrlConfig.feedbackUrl();
    }

    /** The sign-in page of a user who has signed in today. */
    public static String getSignInUrl() {
        return UrlBuilder.build("/web/signin");
    }

    public static String getTaskCenterUrl() {
        return UrlBuilder.build("/web/tasks");
    }
}
