/*
 * Carries the settings a reward video load is made with as twelve private fields, each with a
 * plain getter and setter and no checks. An unset field stays null, or 0 for video_type, time and
 * adFrom.
 */
package com.baidu.netprotocol;

/**
 * What a reward video is loaded for: the ad position (code), its source and the video type.
 */
public class VideoAdConfBean {

    /**
     * No field carries a serializer annotation, so any reflection-based mapping uses these field
     * names, snake_case and camelCase alike, as they stand.
     */
    private String ad_position;
    private String ad_source;
    private int video_type;
    private String serval;
    private int time;
    private String retryDesc;
    private String toastDesc;
    private String key;
    /**
     * A raw Map, so neither its key nor its value types are checked when it is set or read.
     */
    private java.util.Map extraData;
    private String pageModule;
    private int adFrom;
    private String adMoban;

    public String getAd_position() {
        return ad_position;
    }

    public void setAd_position(String ad_position) {
        this.ad_position = ad_position;
    }

    public String getAd_source() {
        return ad_source;
    }

    public void setAd_source(String ad_source) {
        this.ad_source = ad_source;
    }

    public int getVideo_type() {
        return video_type;
    }

    public void setVideo_type(int video_type) {
        this.video_type = video_type;
    }

    public String getServal() {
        return serval;
    }

    public void setServal(String serval) {
        this.serval = serval;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public String getRetryDesc() {
        return retryDesc;
    }

    public void setRetryDesc(String retryDesc) {
        this.retryDesc = retryDesc;
    }

    public String getToastDesc() {
        return toastDesc;
    }

    public void setToastDesc(String toastDesc) {
        this.toastDesc = toastDesc;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Returns the stored map itself, so a caller's changes to it show up in this bean.
     */
    public java.util.Map getExtraData() {
        return extraData;
    }

    /**
     * Keeps the given reference, with null allowed, and makes no copy.
     */
    public void setExtraData(java.util.Map extraData) {
        this.extraData = extraData;
    }

    public String getPageModule() {
        return pageModule;
    }

    public void setPageModule(String pageModule) {
        this.pageModule = pageModule;
    }

    public int getAdFrom() {
        return adFrom;
    }

    public void setAdFrom(int adFrom) {
        this.adFrom = adFrom;
    }

    public String getAdMoban() {
        return adMoban;
    }

    public void setAdMoban(String adMoban) {
        this.adMoban = adMoban;
    }
}
