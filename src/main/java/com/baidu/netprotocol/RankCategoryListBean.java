package com.baidu.netprotocol;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The rankings' tabs: one Data per ranking kind (master_key, e.g. "book", "audio") with its
 * conditions (the rankings of that kind: key, title, desc; selected 1 marks the default one).
 */
public class RankCategoryListBean {
    private ArrayList<Data> data;

    /** The bean from the server's JSON data; null for empty or malformed data. */
    public static RankCategoryListBean getIns(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return new Gson().fromJson(json, RankCategoryListBean.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public ArrayList<Data> getData() {
        return data;
    }

    public static class Data implements Serializable {
        public String master_key;
        public String master_title;
        public ArrayList<Condition> condition;
    }

    public static class Condition implements Serializable {
        public String key;
        public String title;
        public String desc;
        public int selected;
    }
}
