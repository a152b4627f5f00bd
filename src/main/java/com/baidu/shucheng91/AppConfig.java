package com.baidu.shucheng91;

import com.baidu.shucheng.net.url.ServerConfig;

/**
 * The app's build-time settings: feature switches, the share SDK's app entries, and the
 * addresses of the older zone interfaces, which lie on the book service ({@link ServerConfig}).
 */
public class AppConfig {

    /** The book service's root, with a trailing slash, for paths handed in by links. */
    public static String baseUrl = ServerConfig.getBaseUrl() + "/";

    public static String SIGN_URL = baseUrl + "zone/sign?mt=";
    public static String SIGN_DETAIL_URL = baseUrl + "zone/signdetail?mt=";
    public static String PURCHASE_URL = baseUrl + "zone/purchase?mt=";
    public static String PLUGIN_CENTER_URL = baseUrl + "zone/plugin?";
    public static String TYPEFACE_LIST_URL = baseUrl + "zone/typeface?";
    public static String AD_URL = baseUrl + "zone/ad?";
    public static String PUSH_URL = baseUrl + "zone/push?mt=";
    public static String APPRAISE_RECOMMEND_URL = baseUrl + "zone/appraiserecommend?";
    public static String SHARE_URL = baseUrl + "zone/share?sessionid=";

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
