package com.baidu.netprotocol;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.Serializable;
import java.util.List;

/**
 * The search page's hot keywords from the server ({"hot_keywords": [{text, is_hot, protocol_url}]}).
 */
public class SearchHotKeyBean {
    private List<SearchHotKey> hot_keywords;

    /** The bean from the server's JSON data; null for empty or malformed data. */
    public static SearchHotKeyBean getIns(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return new Gson().fromJson(json, SearchHotKeyBean.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public List<SearchHotKey> getHot_keywords() {
        return hot_keywords;
    }

    /** One hot keyword: is_hot 1 is highlighted; a protocol_url opens a page instead of a search. */
    public static class SearchHotKey implements Serializable {
        private String text;
        private int is_hot;
        private String protocol_url;

        public String getText() {
            return text;
        }

        public int getIs_hot() {
            return is_hot;
        }

        public String getProtocol_url() {
            return protocol_url;
        }
    }
}
