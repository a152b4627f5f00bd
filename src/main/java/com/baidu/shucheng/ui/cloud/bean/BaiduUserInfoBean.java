package com.baidu.shucheng.ui.cloud.bean;

import org.json.JSONObject;

/** The signed-in disk user: "baidu_name" and the "portrait" key of the avatar. */
public class BaiduUserInfoBean extends CloudResponse {

    private String userName;
    private String portrait;

    public BaiduUserInfoBean(String text) {
        super(text);
        try {
            JSONObject json = new JSONObject(text);
            userName = json.optString("baidu_name");
            portrait = json.optString("portrait");
        } catch (Exception e) {
            // an error answer
        }
    }

    public String getUserName() {
        return userName;
    }

    public String getPortrait() {
        return portrait;
    }
}
