package com.baidu.netprotocol;

import com.baidu.shucheng.modularize.bean.BookBean;
import com.google.gson.Gson;

import java.util.List;

/** A page of a category's VIP books. */
public class VipCategoryBean {

    private List<BookBean> books;

    public List<BookBean> getBooks() {
        return books;
    }

    /** The page read from its JSON; null for text that is no such object. */
    public static VipCategoryBean getIns(String json) {
        try {
            return new Gson().fromJson(json, VipCategoryBean.class);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
