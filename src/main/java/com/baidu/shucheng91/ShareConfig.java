package com.baidu.shucheng91;

/**
 * Whether pages offer sharing: sharing is on in this app, and a platform is always there to share
 * to (Weibo through its web sign-in, whether or not the WeChat app is installed).
 */
public class ShareConfig {

    public static boolean isShareEnabled() {
        return true;
    }

    public static boolean isPlatformAvailable() {
        return true;
    }
}
