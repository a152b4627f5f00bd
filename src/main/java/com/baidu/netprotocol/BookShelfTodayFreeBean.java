/*
 * Holds a today-free page parsed from JSON by Gson, which matches JSON keys to the private field
 * names, including those of the nested BookListBean entries. getIns is the only way in, and the
 * getters just read back the parsed values.
 */
package com.baidu.netprotocol;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.List;

/** A today-free welfare page: its titles, the link of its "more" entry and its free books. */
public class BookShelfTodayFreeBean {

    private String mainTitle;
    private String subTitle;
    private String href;
    /**
     * Null if the key is missing from the JSON; an empty array gives an empty list instead.
     */
    private List<BookListBean> book_list;

    /**
     * Returns null for null or empty text and for JSON Gson cannot parse, so a null result does
     * not say which of the two happened.
     */
    public static BookShelfTodayFreeBean getIns(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return new Gson().fromJson(json, BookShelfTodayFreeBean.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public String getMainTitle() {
        return mainTitle;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getHref() {
        return href;
    }

    public List<BookListBean> getBook_list() {
        return book_list;
    }

    public static class BookListBean {
        private String bookid;
        private String bookname;
        private String authorname;
        private String frontcover;
        private String booksize;
        /**
         * An absent key leaves 0, since Gson only sets the fields it finds.
         */
        private int bookstatus;
        private String description;

        public String getBookid() {
            return bookid;
        }

        public String getBookname() {
            return bookname;
        }

        public String getAuthorname() {
            return authorname;
        }

        public String getFrontcover() {
            return frontcover;
        }

        public String getBooksize() {
            return booksize;
        }

        public int getBookstatus() {
            return bookstatus;
        }

        public String getDescription() {
            return description;
        }
    }
}
