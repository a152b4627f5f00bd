package com.baidu.netprotocol;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/** The answer to a check of local favourites: the ids (comma-separated) that can be uploaded. */
public class FavoriteSyncBean {
    private String bookids;

    /** The bean from the server's JSON data; null for empty or malformed data. */
    public static FavoriteSyncBean getIns(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return new Gson().fromJson(json, FavoriteSyncBean.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public String getBookids() {
        return bookids;
    }
}
