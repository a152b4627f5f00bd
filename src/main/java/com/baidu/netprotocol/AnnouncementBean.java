package com.baidu.netprotocol;

import java.util.List;

/**
 * An announcement: a message of the announcement room that may point at an object (object_type 1
 * a book with object_id and object_subtype, 2 an activity, other types a link in object_link),
 * with its title, subtitle and image; receivedTime is the time label shown above it.
 */
public class AnnouncementBean extends MessageDetail {

    private int object_type;
    private int object_subtype;
    private long object_id;
    private String object_title;
    private String object_subtitle;
    private String object_image;
    private String object_link;
    private transient String receivedTime;

    @SuppressWarnings("unchecked")
    public static <T extends MessageDetail> List<T> from(Room room) {
        return (List<T>) read(room, AnnouncementBean.class);
    }

    public int getObject_type() {
        return object_type;
    }

    public int getObject_subtype() {
        return object_subtype;
    }

    public long getObject_id() {
        return object_id;
    }

    public String getObject_title() {
        return object_title;
    }

    public String getObject_subtitle() {
        return object_subtitle;
    }

    public String getObject_image() {
        return object_image;
    }

    public String getObject_link() {
        return object_link;
    }

    public String getReceivedTime() {
        return receivedTime;
    }

    public void setReceivedTime(String receivedTime) {
        this.receivedTime = receivedTime;
    }
}
