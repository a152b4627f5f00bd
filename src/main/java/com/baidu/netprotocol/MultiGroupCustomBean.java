package com.baidu.netprotocol;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/** The price of a count of chapters the reader typed (the offer's "other" link answers it). */
public class MultiGroupCustomBean {

    private MultiGroupBean.GroupBean custom;

    /** The bean of the answer's data (JSON), or null when it is no such answer. */
    public static MultiGroupCustomBean getIns(String json) {
        try {
            return new Gson().fromJson(json, MultiGroupCustomBean.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public MultiGroupBean.GroupBean getCustom() {
        return custom;
    }
}
