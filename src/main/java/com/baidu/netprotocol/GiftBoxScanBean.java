package com.baidu.netprotocol;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * The gift box of a page: its icon (none = no box), the seconds left before it opens ("cd") and
 * the whole countdown period in milliseconds ("setCd").
 */
public class GiftBoxScanBean {

    private String icon;
    private int cd;
    private int setCd;

    /** Null when the text is no gift box JSON. */
    public static GiftBoxScanBean getIns(String json) {
        try {
            return new Gson().fromJson(json, GiftBoxScanBean.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    public String getIcon() {
        return icon;
    }

    public int getCd() {
        return cd;
    }

    public int getSetCd() {
        return setCd;
    }
}
