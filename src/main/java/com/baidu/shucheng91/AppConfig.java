package com.baidu.shucheng91;

import com.baidu.shucheng.net.url.ServerConfig;

/**
 * The app's build-time settings: feature switches, the share SDK's app entries, and the
 * addresses of the older zone interfaces, which lie on the book service ({@link ServerConfig}).
 */
public class AppConfig {

    /** The book service's root, with a trailing slash, for paths handed in by links. */
    public static String baseUrl;

    public static String SIGN_URL;
    public static String SIGN_DETAIL_URL;
    public static String PURCHASE_URL;
    public static String PLUGIN_CENTER_URL;
    public static String TYPEFACE_LIST_URL;
    public static String AD_URL;
    public static String PUSH_URL;
    public static String APPRAISE_RECOMMEND_URL;
    public static String SHARE_URL;
    /** The Weibo open API (users/show.json, statuses/update.json ...), served by the book service. */
    public static String WEIBO_API_URL;

    static {
        useServer(ServerConfig.getBaseUrl());
    }

    /** Points the zone interface addresses at the book service (ServerConfig calls it on change). */
    public static void useServer(String serverUrl) {
        baseUrl = serverUrl + "/";
        SIGN_URL = baseUrl + "zone/sign?mt=";
        SIGN_DETAIL_URL = baseUrl + "zone/signdetail?mt=";
        PURCHASE_URL = baseUrl + "zone/purchase?mt=";
        PLUGIN_CENTER_URL = baseUrl + "zone/plugin?";
        TYPEFACE_LIST_URL = baseUrl + "zone/typeface?";
        AD_URL = baseUrl + "zone/ad?";
        PUSH_URL = baseUrl + "zone/push?mt=";
        APPRAISE_RECOMMEND_URL = baseUrl + "zone/appraiserecommend?";
        SHARE_URL = baseUrl + "zone/share?sessionid=";
        WEIBO_API_URL = baseUrl + "weibo/2/";
    }

    /** Request signing keys, one per screen-resolution class (DensityUtil.getResolution()). */
    public static final String[] SIGN_KEYS = {"sign-key-0", "sign-key-1", "sign-key-2", "sign-key-3", "sign-key-4"};

    private static AppConfig instance;

    /** The Weibo share SDK's app entries; empty here, where no Weibo app is registered. */
    public String weiboAppKey = "";
    public String weiboRedirectUrl = "";

    private final boolean inputLengthLimited = true;
    private final boolean menuListEnabled = true;
    private final boolean bundledFirst = true;
    private final boolean guideEnabled = true;
    private final boolean suggestEnabled = true;

    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    /** Whether search inputs are held to their maximum length. */
    public boolean isInputLengthLimited() {
        return inputLengthLimited;
    }

    public boolean isLengthLimitEnabled() {
        return inputLengthLimited;
    }

    public boolean isMenuListEnabled() {
        return menuListEnabled;
    }

    /** Whether the books that come with the app stand first on the shelf. */
    public boolean isBundledFirst() {
        return bundledFirst;
    }

    public boolean isGuideEnabled() {
        return guideEnabled;
    }

    /** Whether the search box suggests words while typing. */
    public boolean isSuggestEnabled() {
        return suggestEnabled;
    }
}
