package com.baidu.netprotocol;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.List;

/**
 * A page of the users a user follows: the whole count and this page's users.
 */
public class FollowsBean {
    private int count;
    private List<FollowBean> followList;

    /** The bean from the server's JSON data; null for empty or malformed data. */
    public static FollowsBean getIns(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return new Gson().fromJson(json, FollowsBean.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public int getCount() {
        return count;
    }

    public List<FollowBean> getFollowList() {
        return followList;
    }
}
