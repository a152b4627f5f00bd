/*
 * Holds a today-discount page parsed from JSON. getIns hands the string to Gson, which fills the
 * private fields by matching each JSON key to a field name, so renaming a field (mainTitle,
 * book_list, org_price…) silently stops it from being read. The nested BottomInfoBean and
 * BookListBean are filled the same way in the same pass. Every getter only returns what Gson set,
 * and nothing is ever written back.
 */
package com.baidu.netprotocol;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.List;

/**
 * A today-discount welfare page: its titles, its banner (bottom_info), whether it is a shop page
 * (is_shop 0) and its books with their prices (in hundredths; price -1: sold at a discount, in
 * tenths, e.g. 85 is 8.5).
 */
public class BookShelfTodayDiscountBean {

    private String mainTitle;
    private String subTitle;
    private int is_shop;
    private BottomInfoBean bottom_info;
    /**
     * Null when the JSON has no book_list key, since Gson leaves absent object fields null and
     * absent int fields 0; callers must check before iterating.
     */
    private List<BookListBean> book_list;

    /**
     * Null or empty input returns null before Gson is touched. Malformed JSON makes Gson throw
     * JsonSyntaxException, a subclass of JsonParseException, which is also turned into null, so
     * every caller has to null-check the result.
     */
    public static BookShelfTodayDiscountBean getIns(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return new Gson().fromJson(json, BookShelfTodayDiscountBean.class);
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

    public int getIs_shop() {
        return is_shop;
    }

    public BottomInfoBean getBottom_info() {
        return bottom_info;
    }

    public List<BookListBean> getBook_list() {
        return book_list;
    }

    public static class BottomInfoBean {
        private String img;
        private String href;

        public String getImg() {
            return img;
        }

        public String getHref() {
            return href;
        }
    }

    public static class BookListBean {
        private String bookid;
        private String bookname;
        private String authorname;
        private String frontcover;
        private int booktype;
        /**
         * An absent price key leaves 0, the same as a real zero, so a missing value cannot be told
         * apart from a free book.
         */
        private int price;
        private int org_price;
        private int discount;
        private int is_discount;
        private String text_price;
        private int buy;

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

        public int getBooktype() {
            return booktype;
        }

        public int getPrice() {
            return price;
        }

        public int getOrg_price() {
            return org_price;
        }

        public int getDiscount() {
            return discount;
        }

        public int getIs_discount() {
            return is_discount;
        }

        public String getText_price() {
            return text_price;
        }

        public int getBuy() {
            return buy;
        }
    }
}
