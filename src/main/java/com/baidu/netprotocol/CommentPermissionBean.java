package com.baidu.netprotocol;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * Why the server refused a comment (answer code 10009): the message to show and, when the user can
 * do something about it (e.g. bind a phone), the button's text and the link it opens.
 */
public class CommentPermissionBean {
    private String msg;
    private String btn_text;
    private String link;

    /** The bean from the server's JSON data; null for empty or malformed data. */
    public static CommentPermissionBean getIns(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return new Gson().fromJson(json, CommentPermissionBean.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public String getMsg() {
        return msg;
    }

    public String getBtn_text() {
        return btn_text;
    }

    public String getLink() {
        return link;
    }
}
