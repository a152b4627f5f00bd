package com.baidu.netprotocol;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.Map;

/**
 * The share data of a book (the "data" of the share-data answer): the panel's title, the share
 * targets (1 WeChat session, 2 WeChat moments, 3 Weibo, 4 QQ, 5 Qzone, 6 copy link), the book's
 * title, description, author, icon and link, and the text per target (p1..p5).
 */
public class ShareDataBean {

    private String window_title;
    private ArrayList<Integer> share_platform;
    private String title;
    private String desc;
    private String author;
    private String icon;
    private String url;
    private Map<String, String> plat_contents;

    /** The bean read from its JSON text, or null when the text is no share data. */
    public static ShareDataBean getIns(String json) {
        try {
            return new Gson().fromJson(json, ShareDataBean.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    public String getWindowTitle() {
        return window_title;
    }

    public ArrayList<Integer> getSharePlatformList() {
        return share_platform;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getAuthor() {
        return author;
    }

    public String getIcon() {
        return icon;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getPlatContents() {
        return plat_contents;
    }
}
