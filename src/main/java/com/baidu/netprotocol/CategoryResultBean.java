package com.baidu.netprotocol;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.List;

/**
 * A page of a category's books: the books and whether a next page follows (isnext 1).
 */
public class CategoryResultBean {
    private int isnext;
    private List<CategoryResult> books;

    /** The bean from the server's JSON data; null for empty or malformed data. */
    public static CategoryResultBean getIns(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return new Gson().fromJson(json, CategoryResultBean.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public int getIsnext() {
        return isnext;
    }

    public List<CategoryResult> getBooks() {
        return books;
    }

    /** One book: id, cover, name, intro, author, size (ten-thousands of words, or episodes), type, bookfrom ("3" audio). */
    public static class CategoryResult {
        private String bookid;
        private String bookfrom;
        private String image;
        private String bookname;
        private String bookdesc;
        private String authorname;
        private float booksize;
        private String booktype;

        public String getBookid() {
            return bookid;
        }

        public String getBookfrom() {
            return bookfrom;
        }

        public String getImage() {
            return image;
        }

        public String getBookname() {
            return bookname;
        }

        public String getBookdesc() {
            return bookdesc;
        }

        public String getAuthorname() {
            return authorname;
        }

        public float getBooksize() {
            return booksize;
        }

        public String getBooktype() {
            return booktype;
        }
    }
}
