package com.baidu.netprotocol;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * The answer of a successful login: who signed in and the session the later requests carry.
 */
public class UserLoginBean {

    private String userId;
    private String sessionId;
    private String nickName;
    @SerializedName("Bind_Phone")
    private String bind_Phone;
    private boolean refreshUserInfo = true;

    /** Parses the "data" of a login answer; null when the text is empty or no login bean. */
    public static UserLoginBean getIns(String json) {
        if (json == null || json.length() == 0) {
            return null;
        }
        try {
            return new Gson().fromJson(json, UserLoginBean.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public String getUserId() {
        return userId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getBind_Phone() {
        return bind_Phone;
    }

    public boolean isRefreshUserInfo() {
        return refreshUserInfo;
    }

    public void setRefreshUserInfo(boolean refreshUserInfo) {
        this.refreshUserInfo = refreshUserInfo;
    }
}
