package com.baidu.netprotocol;

/**
 * What a reward video is loaded for: the ad position (code), its source and the video type.
 */
public class VideoAdConfBean {

    private String ad_position;
    private String ad_source;
    private int video_type;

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
}
