package com.baidu.netprotocol;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * The reader's open-read reward from the server: the prize text, the video offer and how many
 * times the reward can still be opened.
 */
public class OpenReadRewardBean {
    private int can_open;
    private String prize;
    private String video_text;
    private String video_link;

    /** The bean from the server's JSON data; null for empty or malformed data. */
    public static OpenReadRewardBean getIns(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return new Gson().fromJson(json, OpenReadRewardBean.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public int getCan_open() {
        return can_open;
    }

    public void setCan_open(int can_open) {
        this.can_open = can_open;
    }

    public String getPrize() {
        return prize;
    }

    public String getVideo_text() {
        return video_text;
    }

    public String getVideo_link() {
        return video_link;
    }
}
