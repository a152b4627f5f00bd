/*
 * Reads the service's gift answer with Gson into one GiftData holding a list of GiftBean entries;
 * getIns is the way in, and callers then walk getList and read each entry through its getters.
 */
package com.baidu.netprotocol;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.List;

/**
 * The new-user gifts the service grants: a list of gifts, each with its type (1 a book, 2 a gift
 * page, 3 a privilege, 4/5 a new-user page or book, 6 a special book).
 */
public class GiftData {

    private List<GiftBean> list;

    /**
     * Null or empty text returns null before Gson runs, and any JsonParseException also gives
     * null, so callers must null-check; valid JSON without a "list" key gives a GiftData whose
     * list is null.
     */
    public static GiftData getIns(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return new Gson().fromJson(json, GiftData.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public List<GiftBean> getList() {
        return list;
    }

    /**
     * Gson fills these fields by their exact names, so the JSON keys must match them as spelled,
     * including book_time and chanpterindex; absent keys leave 0, false or null.
     */
    public static class GiftBean {
        private int type;
        private String title;
        private String desc;
        private String button;
        private String pic;
        private String url;
        private boolean ad;
        private String book_time;
        private String chanpterindex;

        public int getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        public String getDesc() {
            return desc;
        }

        public String getButton() {
            return button;
        }

        public String getPic() {
            return pic;
        }

        public String getUrl() {
            return url;
        }

        public boolean isAd() {
            return ad;
        }

        public String getBookTime() {
            return book_time;
        }

        public String getChanpterindex() {
            return chanpterindex;
        }
    }
}
