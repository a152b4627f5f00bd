package com.baidu.netprotocol;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.Serializable;
import java.util.List;

/**
 * The welfare pages the today-free helper shows, in their order. A page's id names its kind
 * ("today_free", "today_story", "life_cycle", "today_coupon", "today_discount").
 */
public class BookShelfWelfareBean implements Serializable {

    private List<PagesBean> pages;

    public static BookShelfWelfareBean getIns(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return new Gson().fromJson(json, BookShelfWelfareBean.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public List<PagesBean> getPages() {
        return pages;
    }

    public static class PagesBean implements Serializable {
        private String id;
        private int type;

        public String getId() {
            return id;
        }

        public int getType() {
            return type;
        }
    }
}
