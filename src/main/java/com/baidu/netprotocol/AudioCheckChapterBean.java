package com.baidu.netprotocol;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.List;

/**
 * The buy check of audio chapters: the chapters that can be listened to already (read) and what
 * the others cost (price in hundredths, their count, the buy link).
 */
public class AudioCheckChapterBean {

    private DataBean data;

    public static AudioCheckChapterBean getIns(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return new Gson().fromJson(json, AudioCheckChapterBean.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String title;
        private int price;
        private int chapter_count;
        private String buy_url;
        private List<ReadBean> read;

        public String getTitle() {
            return title;
        }

        public int getPrice() {
            return price;
        }

        public int getChapterCount() {
            return chapter_count;
        }

        public String getBuyUrl() {
            return buy_url;
        }

        public List<ReadBean> getRead() {
            return read;
        }

        /** A chapter that can be listened to (owned or free). */
        public static class ReadBean {
            private String chapterid;

            public String getChapterid() {
                return chapterid;
            }
        }
    }
}
