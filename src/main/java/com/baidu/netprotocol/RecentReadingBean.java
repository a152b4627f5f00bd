package com.baidu.netprotocol;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.List;

/**
 * The books a user read lately ({"isShow": 1 when they may be shown, "booksInfo": [...]}).
 */
public class RecentReadingBean {
    private int isShow;
    private List<BooksInfoBean> booksInfo;

    /** The bean from the server's JSON data; null for empty or malformed data. */
    public static RecentReadingBean getIns(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return new Gson().fromJson(json, RecentReadingBean.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public int getIsShow() {
        return isShow;
    }

    public List<BooksInfoBean> getBooksInfo() {
        return booksInfo;
    }

    /** One book read: id, name, cover and type (0/1 text, 2 comic, 3 audio). */
    public static class BooksInfoBean {
        private String bookId;
        private String bookName;
        private String bookCover;
        private int bookType;

        public String getBookId() {
            return bookId;
        }

        public String getBookName() {
            return bookName;
        }

        public String getBookCover() {
            return bookCover;
        }

        public int getBookType() {
            return bookType;
        }
    }
}
