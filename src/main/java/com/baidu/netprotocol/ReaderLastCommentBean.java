package com.baidu.netprotocol;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** One of a book's latest comments as the end page shows it (a row of book_comment_list). */
public class ReaderLastCommentBean implements Serializable {
    private String cm_id;
    private String cm_content;
    private int cm_starlevel;
    private CommentListBean.UserinfoBean userinfo;

    /** The comments of a book_comment_list array; null when it cannot be read. */
    public static List<ReaderLastCommentBean> getList(String json) {
        try {
            return new Gson().fromJson(json, new TypeToken<ArrayList<ReaderLastCommentBean>>() { }.getType());
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getCm_id() {
        return cm_id;
    }

    public String getCm_content() {
        return cm_content;
    }

    public int getCm_starlevel() {
        return cm_starlevel;
    }

    /** The writer's name; "" when the comment has none. */
    public String getNick() {
        return userinfo != null && userinfo.getNick() != null ? userinfo.getNick() : "";
    }
}
