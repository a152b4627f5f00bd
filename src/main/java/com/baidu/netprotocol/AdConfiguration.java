package com.baidu.netprotocol;

/**
 * How an ad place is configured by the server: its id and the ad type the reports carry
 * (9 chapter-head card, 10 full-page chapter-head, 11 TT feed).
 */
public class AdConfiguration {
    private String ad_id;
    private int ad_type;
    /** Seconds between two ads of the place (0: no repeat). */
    private int ad_frequency;

    public AdConfiguration() {
    }

    public AdConfiguration(String adId, int adType) {
        this.ad_id = adId;
        this.ad_type = adType;
    }

    public String getAd_id() {
        return ad_id;
    }

    public int getAd_frequency() {
        return ad_frequency;
    }

    public int getAd_type() {
        return ad_type;
    }

    public void setAd_type(int adType) {
        this.ad_type = adType;
    }
}
