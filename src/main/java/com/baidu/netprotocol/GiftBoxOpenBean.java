package com.baidu.netprotocol;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * An opened gift box: the box's next state ("treasure_chest") and the reward window to show.
 */
public class GiftBoxOpenBean {

    private GiftBoxScanBean treasure_chest;
    private WindowBean window;

    /** Null when the text is no gift box JSON. */
    public static GiftBoxOpenBean getIns(String json) {
        try {
            return new Gson().fromJson(json, GiftBoxOpenBean.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    public GiftBoxScanBean getTreasure_chest() {
        return treasure_chest;
    }

    public WindowBean getWindow() {
        return window;
    }

    /** The reward: gold coins, gift coupons, the window's image, its button text and link. */
    public static class WindowBean {
        private int gold_coin;
        private int gift_coupon;
        private String icon;
        private String button;
        private String link;

        public int getGold_coin() {
            return gold_coin;
        }

        public int getGift_coupon() {
            return gift_coupon;
        }

        public String getIcon() {
            return icon;
        }

        public String getButton() {
            return button;
        }

        public String getLink() {
            return link;
        }
    }
}
