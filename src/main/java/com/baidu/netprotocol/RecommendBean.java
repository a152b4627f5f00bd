package com.baidu.netprotocol;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;

/** The books recommended at a book's end: {"list": [{bookid, bookname, imgurl, readOnlineHref}]}. */
public class RecommendBean implements Serializable {
    private ArrayList<RecommendData> list;

    public static class RecommendData implements Serializable {
        public String bookid;
        public String bookname;
        public String imgurl;
        public String readOnlineHref;
    }

    /** The books of the answer's data; an empty list for none or an unreadable answer. */
    public static ArrayList<RecommendData> getList(String json) {
        try {
            RecommendBean bean = new Gson().fromJson(json, RecommendBean.class);
            if (bean != null && bean.list != null) {
                return bean.list;
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }
}
