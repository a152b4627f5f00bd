package com.baidu.netprotocol;

import com.google.gson.Gson;
import com.google.gson.JsonArray;

/**
 * A message room as the message service answers it: the conversation's name and other party, the
 * id of the message just sent (message_id, 0 when none) and the room's messages ("list", JSON
 * objects that the message beans read through their from(room)).
 */
public class Room {

    private String name;
    private String other_user_name;
    private String other_user_avatar;
    private int other_user_type;
    private long message_id;
    private JsonArray list;

    public static Room getIns(String json) {
        try {
            return new Gson().fromJson(json, Room.class);
        } catch (Exception e) {
            return null;
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOther_user_name() {
        return other_user_name;
    }

    public void setOther_user_name(String other_user_name) {
        this.other_user_name = other_user_name;
    }

    public String getOther_user_avatar() {
        return other_user_avatar;
    }

    public void setOther_user_avatar(String other_user_avatar) {
        this.other_user_avatar = other_user_avatar;
    }

    public int getOther_user_type() {
        return other_user_type;
    }

    public void setOther_user_type(int other_user_type) {
        this.other_user_type = other_user_type;
    }

    public long getMessage_id() {
        return message_id;
    }

    /** The room's messages as JSON (an empty array when it has none). */
    public JsonArray getList() {
        return list == null ? new JsonArray() : list;
    }
}
