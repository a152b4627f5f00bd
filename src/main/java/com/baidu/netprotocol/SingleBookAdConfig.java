package com.baidu.netprotocol;

/** A book's own ad place (the place id and its ad type). */
public class SingleBookAdConfig {
    private String ad_id;
    private String ad_type;

    public String getAd_id() {
        return ad_id;
    }

    public String getAd_type() {
        return ad_type;
    }
}
