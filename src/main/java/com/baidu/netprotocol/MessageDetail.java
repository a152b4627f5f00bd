/*
 * Builds private chat messages from a Room's raw JSON elements with Gson and keeps them in step
 * with the local store. read parses each element, then fills a missing name and other-party
 * details from the room, so every message can be shown alone; from is its public entry. copyFrom
 * refreshes a message from another instance while local-only state stays. rowid and chatTime are
 * transient, so Gson never reads or writes them and they are only set through their setters.
 */
package com.baidu.netprotocol;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

/**
 * One message of a private chat. user_id is the writer, other_user_id the conversation's other
 * party (both the same for the other party's messages). send_status: 1 sent, 2 sending, 3 failed.
 * rowid is the message's row in the local store; chatTime the time label shown above it.
 */
public class MessageDetail {

    /**
     * Transient: absent from parsed and serialized JSON, so a freshly parsed message has rowid 0
     * until a caller sets it.
     */
    private transient int rowid;
    private long id;
    private String name;
    private int user_id;
    private int other_user_id;
    private String other_user_name;
    private String other_user_avatar;
    private int other_user_type;
    private String content;
    private String create_time;
    private int is_delete;
    /**
     * The class has a no-argument constructor, so Gson runs this initializer and a message whose
     * JSON lacks send_status stays at 1.
     */
    private int send_status = 1;
    private transient String chatTime;

    /** The room's messages, each with the room's name and other party. */
    @SuppressWarnings("unchecked")
    public static <T extends MessageDetail> List<T> from(Room room) {
        return (List<T>) read(room, MessageDetail.class);
    }

    /**
     * A null room gives an empty list, never null. Each element is parsed with the given type, so
     * a subclass's extra fields are read too.
     */
    static List<MessageDetail> read(Room room, Class<? extends MessageDetail> type) {
        List<MessageDetail> list = new ArrayList<>();
        if (room == null) {
            return list;
        }
        Gson gson = new Gson();
        for (JsonElement e : room.getList()) {
            MessageDetail message = gson.fromJson(e, type);
            // Only a missing name is filled: a name present in the element wins over the room's.
            if (message.name == null) {
                message.name = room.getName();
            }
            // The three other-party fields are copied together but keyed on other_user_name alone:
            // an element with a name but no avatar keeps a null avatar, and one without a name
            // takes the room's avatar and type even if it had its own.
            if (message.other_user_name == null) {
                message.other_user_name = room.getOther_user_name();
                message.other_user_avatar = room.getOther_user_avatar();
                message.other_user_type = room.getOther_user_type();
            }
            list.add(message);
        }
        return list;
    }

    /** Takes every stored field of the other message (the local row id stays). */
    public void copyFrom(MessageDetail other) {
        // chatTime is not copied either, so the time label already shown above this message stays.
        id = other.id;
        name = other.name;
        user_id = other.user_id;
        other_user_id = other.other_user_id;
        other_user_name = other.other_user_name;
        other_user_avatar = other.other_user_avatar;
        other_user_type = other.other_user_type;
        content = other.content;
        create_time = other.create_time;
        is_delete = other.is_delete;
        send_status = other.send_status;
    }

    public int getRowid() {
        return rowid;
    }

    public void setRowid(int rowid) {
        this.rowid = rowid;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public int getOther_user_id() {
        return other_user_id;
    }

    public void setOther_user_id(int other_user_id) {
        this.other_user_id = other_user_id;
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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public int getIs_delete() {
        return is_delete;
    }

    public int getSend_status() {
        return send_status;
    }

    public void setSend_status(int send_status) {
        this.send_status = send_status;
    }

    public String getChatTime() {
        return chatTime;
    }

    public void setChatTime(String chatTime) {
        this.chatTime = chatTime;
    }
}
