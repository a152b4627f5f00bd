package com.baidu.netprotocol;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.List;

/**
 * A page of the users following a user (fans): the whole count and this page's users.
 */
public class FansBean {
    private int count;
    private List<FollowBean> fansList;

    /** The bean from the server's JSON data; null for empty or malformed data. */
    public static FansBean getIns(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return new Gson().fromJson(json, FansBean.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public int getCount() {
        return count;
    }

    public List<FollowBean> getFansList() {
        return fansList;
    }
}
