/*
 * Holds the message center's conversation list as one nested UserMessage type, a plain holder
 * whose fields are set through its accessors, except template_type, which has a getter only.
 */
package com.baidu.netprotocol;

/**
 * The message center's conversations: one UserMessage per other party, with the newest message's
 * id, text and time, the unread count (bubble) and whether the user deleted the conversation.
 */
public class UserMessageBean {

    /**
     * Every field is private and reached through its getter and setter, with no checks on the
     * values; an unset field stays 0, or null for the strings.
     */
    public static class UserMessage {

        /**
         * The id is a long, while both user ids are ints, so ids above the int range only fit
         * here.
         */
        private long id;
        private int user_id;
        private int other_user_id;
        private String name;
        private String other_user_name;
        private String other_user_avatar;
        private int other_user_type;
        private String content;
        private String create_time;
        private String expire_time;
        private int bubble;
        private int is_delete;
        private int template_type;
        /**
         * transient, so Java serialization and serializers that honor the modifier, such as Gson
         * by default, skip it; its value comes only from setFormattedTime and stays null until
         * that is called.
         */
        private transient String formattedTime;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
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

        public String getExpire_time() {
            return expire_time;
        }

        public void setExpire_time(String expire_time) {
            this.expire_time = expire_time;
        }

        public int getBubble() {
            return bubble;
        }

        public void setBubble(int bubble) {
            this.bubble = bubble;
        }

        /**
         * The accessor name differs from the field is_delete, and the value stays a raw int, so
         * callers compare it themselves; setIsDelete writes the same field.
         */
        public int getIsDelete() {
            return is_delete;
        }

        public void setIsDelete(int isDelete) {
            this.is_delete = isDelete;
        }
    
        /**
         * There is no setter, so template_type keeps its default 0 unless it is filled by
         * reflection.
         */
        public int getTemplate_type() {
            return template_type;
        }

        public String getFormattedTime() {
            return formattedTime;
        }

        public void setFormattedTime(String formattedTime) {
            this.formattedTime = formattedTime;
        }
    }
}
