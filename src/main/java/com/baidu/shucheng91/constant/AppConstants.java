package com.baidu.shucheng91.constant;

/**
 * Constants of the app.
 */
public class AppConstants {

    /**
     * The app's WeChat id. The real id is not part of the code; this is the placeholder that the
     * manifest's WeChat callback scheme uses too.
     */
    public static final String WX_APP_ID = "your-wechat-app-id";
}
