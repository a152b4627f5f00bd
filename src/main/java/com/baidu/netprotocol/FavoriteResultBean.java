package com.baidu.netprotocol;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.List;

/** The answer to a change of the cloud favourites: the book ids it succeeded for. */
public class FavoriteResultBean {
    private List<String> success;

    /** The bean from the server's JSON data; null for empty or malformed data. */
    public static FavoriteResultBean getIns(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return new Gson().fromJson(json, FavoriteResultBean.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public List<String> getSuccess() {
        return success;
    }
}
