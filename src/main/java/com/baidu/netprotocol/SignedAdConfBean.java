package com.baidu.netprotocol;

/**
 * The reward-video offer of the sign-in page: the ad's source and code, its entrance pictures, and
 * the bonus (sign_ad_num coupons) with its type and time, which the bonus request signs.
 */
public class SignedAdConfBean {

    private String ad_source;
    private String ad_code;
    private String url;
    private String url_v86;
    private int sign_ad_num;
    private int sign_ad_type;
    private long sign_time;

    public String getAd_source() {
        return ad_source;
    }

    public String getAd_code() {
        return ad_code;
    }

    public String getUrl() {
        return url;
    }

    public String getUrl_v86() {
        return url_v86;
    }

    public int getSign_ad_num() {
        return sign_ad_num;
    }

    public int getSign_ad_type() {
        return sign_ad_type;
    }

    public long getSign_time() {
        return sign_time;
    }
}
