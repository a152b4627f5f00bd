package com.baidu.netprotocol;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * A user's home page: the user's profile as others see it.
 */
public class UserHomeInfoBean {
    private UserInfoBean userInfo;

    /** The bean from the server's JSON data; null for empty or malformed data. */
    public static UserHomeInfoBean getIns(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return new Gson().fromJson(json, UserHomeInfoBean.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public UserInfoBean getUserInfo() {
        return userInfo;
    }

    /**
     * The profile: nick, avatar (pic), gender ("" none), bio, reading time in seconds, vip10 (not 0:
     * VIP), follower and follow counts, and the viewer's follow state (0 none, 1 following, 2 each
     * other).
     */
    public static class UserInfoBean {
        private String nick;
        private String pic;
        private String gender;
        private String bio;
        private long readTime;
        private int vip10;
        private int follower;
        private int follow;
        private int followStatus;

        public String getNick() {
            return nick;
        }

        public String getPic() {
            return pic;
        }

        public String getGender() {
            return gender;
        }

        public String getBio() {
            return bio;
        }

        public long getReadTime() {
            return readTime;
        }

        public int getVip10() {
            return vip10;
        }

        public int getFollower() {
            return follower;
        }

        public void setFollower(int follower) {
            this.follower = follower;
        }

        public int getFollow() {
            return follow;
        }

        public void setFollow(int follow) {
            this.follow = follow;
        }

        public int getFollowStatus() {
            return followStatus;
        }

        public void setFollowStatus(int followStatus) {
            this.followStatus = followStatus;
        }
    }
}
