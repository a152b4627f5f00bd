/*
 * Holds one chapter-end ad offer's settings in private fields that have getters only, so hasChance
 * is the one value a caller can change on an existing object.
 */
package com.baidu.pandareader.engine.txt.contentinfo;

/**
 * The ad offered at a chapter's end text link (type 1: a reward video, 2: a web page) and whether
 * the reader may still watch it (hasChance).
 */
public class AdConfBean {
    private int type;
    private String url;
    private String ad_source;
    private String ser_val;
    private int time;
    private int video_type;
    private String ad_position;
    private String retry_desc;
    private String toast_desc;
    private String mfd_key;
    private String ad_moban;
    /**
     * Starts true, so a new offer counts as still watchable until setHasChance(false) is called.
     */
    private boolean hasChance = true;

    /**
     * Returns the raw code; nothing here checks that it is 1 or 2, so any other value passes
     * through unchanged.
     */
    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getAd_source() {
        return ad_source;
    }

    public String getSer_val() {
        return ser_val;
    }

    public int getTime() {
        return time;
    }

    public int getVideo_type() {
        return video_type;
    }

    public String getAd_position() {
        return ad_position;
    }

    public String getRetry_desc() {
        return retry_desc;
    }

    public String getToast_desc() {
        return toast_desc;
    }

    public String getMfd_key() {
        return mfd_key;
    }

    public String getAd_moban() {
        return ad_moban;
    }

    public boolean hasChance() {
        return hasChance;
    }

    /**
     * The only setter in the class, and what hasChance() reports afterwards.
     */
    public void setHasChance(boolean hasChance) {
        this.hasChance = hasChance;
    }
}
