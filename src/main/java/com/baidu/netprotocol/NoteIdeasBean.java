package com.baidu.netprotocol;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.List;

/**
 * A page of readers' ideas on a chapter (comment_list).
 */
public class NoteIdeasBean {
    private List<NoteIdeaBean> comment_list;

    /** The bean from the server's JSON data; null for empty or malformed data. */
    public static NoteIdeasBean getIns(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return new Gson().fromJson(json, NoteIdeasBean.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public List<NoteIdeaBean> getComment_list() {
        return comment_list;
    }
}
