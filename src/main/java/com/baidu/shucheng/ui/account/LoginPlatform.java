package com.baidu.shucheng.ui.account;

/**
 * The third-party sign-in services (1 weixin, 2 qq, 3 weibo) and the credentials the last
 * authorization of each handed back, sent on to the book service by the login URL.
 */
public enum LoginPlatform {
    weixin(1), qq(2), weibo(3);

    private final int platform;
    private String token;
    private String uid;
    private String openId;
    private String code;

    LoginPlatform(int platform) {
        this.platform = platform;
    }

    public int getPlatform() {
        return platform;
    }

    public void setTokenAndUid(String token, String uid) {
        this.token = token;
        this.uid = uid;
    }

    public void setTokenAndOpenId(String token, String openId) {
        this.token = token;
        this.openId = openId;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getToken() {
        return token;
    }

    public String getUid() {
        return uid;
    }

    public String getOpenId() {
        return openId;
    }

    public String getCode() {
        return code;
    }
}
