/*
 * Carries the image, text, url, type and tactics_key of the welfare page banner as strings; only
 * type has a setter, so it is the one value a caller can replace after filling.
 */
package com.baidu.shucheng.modularize.bean;

/**
 * The banner of the welfare page.
 */
public class WelfareLifeBannerBean {

    private String banner_img;
    private String banner_text;
    private String banner_url;
    private String type;
    private String tactics_key;

    public String getBanner_img() {
        return banner_img;
    }

    public String getBanner_text() {
        return banner_text;
    }

    public String getBanner_url() {
        return banner_url;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTactics_key() {
        return tactics_key;
    }
}
