package com.baidu.netprotocol;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * One ranked book of a ranking page (the page is a JSON array of them).
 */
public class RankDataBean {
    public String book_id;
    public String book_name;
    public String book_desc;
    public String book_author;
    public String frontcover;
    public String book_score;
    public String read_number;
    public int book_type;

    /** The ranked books of a page; null for empty or malformed data. */
    public static ArrayList<RankDataBean> getIns(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return new Gson().fromJson(json, new TypeToken<ArrayList<RankDataBean>>() {
            }.getType());
        } catch (JsonParseException e) {
            return null;
        }
    }
}
