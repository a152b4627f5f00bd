package com.baidu.netprotocol;

import java.util.List;

/**
 * A welfare message: a message of the welfare room that is shown until its expire_time
 * ("yyyy-MM-dd HH:mm:ss"); receivedTime is the time label shown above it.
 */
public class WelfareDetail extends MessageDetail {

    private String expire_time;
    private transient String receivedTime;
    /** The picture of a welfare message with one, its button's text and the address it opens. */
    private String image;
    private String button;
    private String link;

    @SuppressWarnings("unchecked")
    public static <T extends MessageDetail> List<T> from(Room room) {
        return (List<T>) read(room, WelfareDetail.class);
    }

    public String getExpire_time() {
        return expire_time;
    }

    public void setExpire_time(String expire_time) {
        this.expire_time = expire_time;
    }

    public String getReceivedTime() {
        return receivedTime;
    }

    public void setReceivedTime(String receivedTime) {
        this.receivedTime = receivedTime;
    }

    public String getImage() {
        return image;
    }

    public String getButton() {
        return button;
    }

    public String getLink() {
        return link;
    }
}
