package com.baidu.netprotocol;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ArrayList;

/** One page of a comic category's list: its comics and the total the category holds. */
public class CartoonCategoryDataBean {

    public ArrayList<Item> data;
    public int total;

    public static CartoonCategoryDataBean getIns(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return new Gson().fromJson(json, CartoonCategoryDataBean.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    /** A comic of the list: id, name, cover, a short line under it and the link a tap opens. */
    public static class Item {
        public String bookid;
        public String bookname;
        public String frontcover;
        public String desc;
        public String href;
    }
}
