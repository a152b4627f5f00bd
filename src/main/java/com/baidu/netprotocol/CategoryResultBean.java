/*
 * Holds one page of category book results parsed from JSON with Gson. It carries a flag for
 * whether another page exists and a list of book entries. Gson fills the fields by matching JSON
 * keys to the field names. getIns is the only builder shown, and it returns null when parsing
 * throws.
 */
package com.baidu.netprotocol;

import com.google.gson.Gson;
import com.nd.android.pandareaderlib.util.LogUtils;

import java.util.List;

public class CategoryResultBean {

    /**
     * CategoryActivity reads the value 1 as meaning another page is available; any other value
     * means there is none.
     */
    private int isnext;
    private List<CategoryResult> books;

    public int getIsnext() {
        return this.isnext;
    }

    /**
     * Parses s with a fresh Gson. Any exception is logged and swallowed, so callers must handle a
     * null result.
     */
    public static CategoryResultBean getIns(String s) {
        Gson gson = new Gson();
        CategoryResultBean bean = null;
        try {
            bean = gson.fromJson(s, CategoryResultBean.class);
        } catch (Exception e) {
            LogUtils.error(e);
        }

        return bean;
    }

    public List<CategoryResult> getBooks() {
        return books;
    }

    public void setBooks(List<CategoryResult> books) {
        this.books = books;
    }

    /**
     * One book in the list. Every field is set only by Gson from the matching JSON key; apart from
     * the two setters there are only getters.
     */
    public static class CategoryResult {

        private String bookid;
        private String bookname;
        private String bookdesc;
        private String image;
        private String booktype;
        private String authorname;
        private float booksize;

        public String getBookid() {
            return bookid;
        }

        public String getBookname() {
            return bookname;
        }

        public String getBookdesc() {
            return bookdesc;
        }

        public String getImage() {
            return image;
        }

        public String getBooktype() {
            return booktype;
        }

        public String getAuthorname() {
            return authorname;
        }

        public float getBooksize() {
            return booksize;
        }

        private String chaptertotal;

        public String getChaptertotal() {
            return chaptertotal;
        }

        public void setChaptertotal(String chaptertotal) {
            this.chaptertotal = chaptertotal;
        }

        private String bookfrom;

        public String getBookfrom() {
            return bookfrom;
        }

        public void setBookfrom(String bookfrom) {
            this.bookfrom = bookfrom;
        }
    }

}
