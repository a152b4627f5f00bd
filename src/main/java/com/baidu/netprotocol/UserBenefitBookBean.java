package com.baidu.netprotocol;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.List;

/**
 * The benefits page: its top banner, the prize draw and task entries, and the benefit books (prices
 * in cents; price 0 free, -1 priced by the discount, discount in tenths: 85 = 8.5, 100 = none, 0 =
 * free for a limited time).
 */
public class UserBenefitBookBean {

    private BannerBean topBanner;
    private DrawInfo drawInfo;
    private DrawInfo taskInfo;
    private List<BenefitBook> bookList;

    public static UserBenefitBookBean getIns(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return new Gson().fromJson(json, UserBenefitBookBean.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public BannerBean getTopBanner() {
        return topBanner;
    }

    public DrawInfo getDrawInfo() {
        return drawInfo;
    }

    public DrawInfo getTaskInfo() {
        return taskInfo;
    }

    public List<BenefitBook> getBookList() {
        return bookList;
    }

    /** One benefit book. */
    public static class BenefitBook {

        private String bookid;
        private String bookname;
        private String frontcover;
        private int book_type;
        private int price;
        private int org_price;
        private int discount;

        public String getBookid() {
            return bookid;
        }

        public String getBookname() {
            return bookname;
        }

        public String getFrontcover() {
            return frontcover;
        }

        public int getBook_type() {
            return book_type;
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
    }
}
