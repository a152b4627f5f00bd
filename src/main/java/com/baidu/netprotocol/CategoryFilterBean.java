package com.baidu.netprotocol;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.List;

/**
 * A category's filters: the URL of its book pages, the ranking tabs (rank) and the other filters,
 * each a query key with its conditions (title shown, value sent) and the chosen one.
 */
public class CategoryFilterBean {
    private String url;
    private Data data;

    /** The bean from the server's JSON data; null for empty or malformed data. */
    public static CategoryFilterBean getIns(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return new Gson().fromJson(json, CategoryFilterBean.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public String getUrl() {
        return url;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private FilterData rank;
        private List<FilterData> filter;

        public FilterData getRank() {
            return rank;
        }

        public List<FilterData> getFilter() {
            return filter;
        }
    }

    public static class FilterData {
        private String key;
        private List<Condition> condition;
        private transient int selectorPosition;

        public String getKey() {
            return key;
        }

        public List<Condition> getCondition() {
            return condition;
        }

        public int getSelectorPosition() {
            return selectorPosition;
        }

        public void setSelectorPosition(int selectorPosition) {
            this.selectorPosition = selectorPosition;
        }
    }

    public static class Condition {
        private String title;
        private String value;

        public String getTitle() {
            return title;
        }

        public String getValue() {
            return value;
        }
    }
}
