package com.baidu.netprotocol;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ArrayList;

/**
 * The batch-buy offers of a book: the fixed chapter packs (pandaMulityWMLInfoList), the pack of a
 * chosen number of chapters (customMulityWMLInfoList), the user's coin and gift-coin balance and
 * whether auto-buy is on (autoPandaMulityWMLStatus).
 */
public class SaleBean {

    private long userBalance;
    private float userGiftAmount;
    private int autoPandaMulityWMLStatus;
    private ArrayList<SaleInfo> pandaMulityWMLInfoList;
    private ArrayList<SaleInfo> customMulityWMLInfoList;

    public static SaleBean getIns(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return new Gson().fromJson(json, SaleBean.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public long getUserBalance() {
        return userBalance;
    }

    public float getUserGiftAmount() {
        return userGiftAmount;
    }

    public int getAutoPandaMulityWMLStatus() {
        return autoPandaMulityWMLStatus;
    }

    public ArrayList<SaleInfo> getPandaMulityWMLInfoList() {
        return pandaMulityWMLInfoList;
    }

    public ArrayList<SaleInfo> getCustomMulityWMLInfoList() {
        return customMulityWMLInfoList;
    }

    /**
     * One offer: type 0 a fixed pack bought at once, another type a pack whose chapter count the
     * user picks (surplusChpCount chapters are left to buy; the count is appended to href); discount
     * "-1" shows no discount badge.
     */
    public static class SaleInfo {

        private int type;
        private String name;
        private String price;
        private String discount;
        private String href;
        private long surplusChpCount;

        public SaleInfo(int type, String name, String price, String discount, String href, long surplusChpCount) {
            this.type = type;
            this.name = name;
            this.price = price;
            this.discount = discount;
            this.href = href;
            this.surplusChpCount = surplusChpCount;
        }

        public SaleInfo(SaleInfo other) {
            this(other.type, other.name, other.price, other.discount, other.href, other.surplusChpCount);
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getName() {
            return name;
        }

        public String getPrice() {
            return price;
        }

        public String getDiscount() {
            return discount;
        }

        public String getHref() {
            return href;
        }

        public void setHref(String href) {
            this.href = href;
        }

        public long getSurplusChpCount() {
            return surplusChpCount;
        }
    }
}
