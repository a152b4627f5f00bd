/*
 * Gson fills the four fields from JSON keys of the same names, and the getters return them
 * unchanged.
 */
package com.baidu.netprotocol;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * The story of a today-story welfare page: picture, title, text and the link it opens.
 */
public class BookShelfTodayStoryBean {

    private String title;
    private String text;
    private String img;
    private String href;

    /**
     * Null input, empty input and malformed JSON all yield null.
     */
    public static BookShelfTodayStoryBean getIns(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return new Gson().fromJson(json, BookShelfTodayStoryBean.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getImg() {
        return img;
    }

    public String getHref() {
        return href;
    }
}
