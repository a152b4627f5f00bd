package com.baidu.netprotocol;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * The answer to following a user: the new follow state (1 followed, 2 following each other).
 */
public class FollowResultBean {
    private int followStatus;

    /** The bean from the server's JSON data; null for empty or malformed data. */
    public static FollowResultBean getIns(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return new Gson().fromJson(json, FollowResultBean.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public int getFollowStatus() {
        return followStatus;
    }
}
