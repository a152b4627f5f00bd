package com.baidu.shucheng.modularize.bean;

import com.google.gson.Gson;
import java.util.List;

/**
 * The books of a category result.
 */
public class CategoryResultsBean {

    private List<CategoryResultBookBean> books;

    public List<CategoryResultBookBean> getBooks() {
        return books;
    }

    public void setBooks(List<CategoryResultBookBean> books) {
        this.books = books;
    }

    /** The result read from its JSON; null for text that is no such object. */
    public static CategoryResultsBean getIns(String json) {
        try {
            return new Gson().fromJson(json, CategoryResultsBean.class);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
