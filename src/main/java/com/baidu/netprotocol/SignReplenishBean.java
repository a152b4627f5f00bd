package com.baidu.netprotocol;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.List;

/**
 * What a catch-up sign (replenish) offers: how many missed days the user may make up ("num"), the
 * gift and gold coins each made-up day gives, a page that explains it ("url") and, when none are
 * left, the tasks that earn more ("list").
 */
public class SignReplenishBean {

    private int num;
    private int gift_amount;
    private int gold_coin_amount;
    private String url;
    private List<ListBean> list;

    /** Null when the text is no replenish JSON. */
    public static SignReplenishBean getIns(String json) {
        try {
            return new Gson().fromJson(json, SignReplenishBean.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    public int getNum() {
        return num;
    }

    public int getGift_amount() {
        return gift_amount;
    }

    public int getGold_coin_amount() {
        return gold_coin_amount;
    }

    public String getUrl() {
        return url;
    }

    public List<ListBean> getList() {
        return list;
    }

    /** A task that earns catch-up signs; status 0 = still to do. */
    public static class ListBean {
        private String intro;
        private String button;
        private int status;
        private String url;

        public String getIntro() {
            return intro;
        }

        public String getButton() {
            return button;
        }

        public int getStatus() {
            return status;
        }

        public String getUrl() {
            return url;
        }
    }
}
