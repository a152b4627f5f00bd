/*
 * Carries one chapter idea. Gson builds it from the comment_list rows that NoteIdeasBean parses,
 * setting these private fields by their JSON names, so renaming a field loses that value.
 */
package com.baidu.netprotocol;

import java.io.Serializable;

/**
 * One reader's idea (note) on a chapter, as the server lists them: its id, writer, text, time,
 * replies and likes (is_click_good: the signed-in user likes it).
 */
public class NoteIdeaBean implements Serializable {
    private String cm_id;
    private String user_id;
    private String userName;
    private String userAvatar;
    private int isVip;
    private String cm_content;
    private String cm_time;
    private int cm_reply;
    private int cm_goodnum;
    private boolean is_click_good;
    private String crid;

    public String getCm_id() {
        return cm_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public int getIsVip() {
        return isVip;
    }

    public String getCm_content() {
        return cm_content;
    }

    public String getCm_time() {
        return cm_time;
    }

    public int getCm_reply() {
        return cm_reply;
    }

    public int getCm_goodnum() {
        return cm_goodnum;
    }

    /**
     * Only the like count and the like flag can change after parsing. Update both together so a
     * local like shows the right number: 4 likes with the flag off become 5 with it on.
     */
    public void setCm_goodnum(int cm_goodnum) {
        this.cm_goodnum = cm_goodnum;
    }

    public boolean getIs_click_good() {
        return is_click_good;
    }

    public void setIs_click_good(boolean is_click_good) {
        this.is_click_good = is_click_good;
    }

    public String getCrid() {
        return crid;
    }
}
