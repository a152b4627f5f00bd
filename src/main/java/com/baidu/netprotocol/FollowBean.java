package com.baidu.netprotocol;

/**
 * One user in a follow or fan list: id (memberUid), nick, avatar, gender ("0" none, "1", "2"),
 * bio, vip, and the viewer's follow state towards them (0 not followed, 1 followed, 2 each other,
 * 99 the viewer).
 */
public class FollowBean {
    private String memberUid;
    private String nick;
    private String pic;
    private String gender;
    private String bio;
    private int vip;
    private int followStatus;

    public String getMemberUid() {
        return memberUid;
    }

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

    public int getVip() {
        return vip;
    }

    public int getFollowStatus() {
        return followStatus;
    }

    public void setFollowStatus(int followStatus) {
        this.followStatus = followStatus;
    }
}
