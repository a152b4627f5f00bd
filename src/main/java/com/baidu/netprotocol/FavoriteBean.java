package com.baidu.netprotocol;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.List;

/**
 * One page of the signed-in reader's cloud favourites: the books, the page index to ask for next,
 * the total count and whether this was the last page.
 */
public class FavoriteBean {
    private List<Favorite> list;
    private int index;
    private int count;
    private boolean end;

    /** The bean from the server's JSON data; null for empty or malformed data. */
    public static FavoriteBean getIns(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return new Gson().fromJson(json, FavoriteBean.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public List<Favorite> getList() {
        return list;
    }

    public int getIndex() {
        return index;
    }

    public int getCount() {
        return count;
    }

    public boolean isEnd() {
        return end;
    }

    /** A favourite book. */
    public static class Favorite {
        private String bookid;
        private String bookname;
        private String authorname;
        private String frontcover;
        private String bookdesc;
        private String epuburl;
        private int bookrestype;
        private int is_epub;
        private int offline;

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

        public String getBookdesc() {
            return bookdesc;
        }

        public String getEpuburl() {
            return epuburl;
        }

        public int getBookrestype() {
            return bookrestype;
        }

        public boolean isEpubBook() {
            return is_epub == 1;
        }

        /** The book was taken off sale: it opens nothing and is never put on the shelf. */
        public boolean isOfflineShelf() {
            return offline == 1;
        }
    }
}
