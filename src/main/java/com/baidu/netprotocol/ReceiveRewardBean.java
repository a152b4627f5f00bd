package com.baidu.netprotocol;

import com.google.gson.Gson;

import java.io.Serializable;

/** The remedy reward offered for a book: its title, the book's name and cover, the collect button's text and link. */
public class ReceiveRewardBean implements Serializable {

    private String title;
    private String name;
    private String cover;
    private String buttontext;
    private String buttonurl;

    /** The offer (JSON), or null when it does not parse. */
    public static ReceiveRewardBean getIns(String json) {
        try {
            return new Gson().fromJson(json, ReceiveRewardBean.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public String getCover() {
        return cover;
    }

    public String getButtontext() {
        return buttontext;
    }

    public String getButtonurl() {
        return buttonurl;
    }
}
