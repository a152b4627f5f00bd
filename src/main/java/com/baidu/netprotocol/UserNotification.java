package com.baidu.netprotocol;

import java.util.List;

/**
 * A notification of the notification room: user user_name (user_avatar) acted (action 1 like, 2
 * reply) on a target of the signed-in user (target_type 1 a comment reply target, 2 a comment),
 * whose text is target_content; target_link opens it. formattedTime caches the shown time.
 */
public class UserNotification extends MessageDetail {

    private String user_name;
    private String user_avatar;
    private int target_type;
    private int action;
    private String target_content;
    private String target_link;
    private transient String formattedTime;

    @SuppressWarnings("unchecked")
    public static <T extends MessageDetail> List<T> from(Room room) {
        return (List<T>) read(room, UserNotification.class);
    }

    public String getUser_name() {
        return user_name;
    }

    public String getUser_avatar() {
        return user_avatar == null ? "" : user_avatar;
    }

    public boolean isTargetTypeReply() {
        return target_type == 1;
    }

    public boolean isTargetTypeComm() {
        return target_type == 2;
    }

    public boolean isActionLike() {
        return action == 1;
    }

    public boolean isActionReply() {
        return action == 2;
    }

    public String getTarget_content() {
        return target_content;
    }

    public String getTarget_link() {
        return target_link;
    }

    public String getFormattedTime() {
        return formattedTime;
    }

    public void setFormattedTime(String formattedTime) {
        this.formattedTime = formattedTime;
    }
}
