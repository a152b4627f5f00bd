package com.baidu.netprotocol;

import com.google.gson.Gson;

/** The VIP reminder the "me" page shows at most once in ten days: its image and its link. */
public class VipRemindBean {
    private String img;
    private String url;

    /** Null when the JSON is not a reminder. */
    public static VipRemindBean getIns(String json) {
        try {
            return new Gson().fromJson(json, VipRemindBean.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public String getImg() {
        return img;
    }

    public String getUrl() {
        return url;
    }
}
