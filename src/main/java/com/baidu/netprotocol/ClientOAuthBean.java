package com.baidu.netprotocol;

import com.google.gson.Gson;

/**
 * The linked accounts of the signed-in user: the bound phone and, per third-party platform,
 * whether it is bound (1) or not.
 */
public class ClientOAuthBean {

    private String phone;
    private String bindUrl;
    private OAuthList list;

    /** Parses the "data" of the linked-accounts answer; null when it is empty or not a bean. */
    public static ClientOAuthBean getIns(String json) {
        if (json == null || json.length() == 0) {
            return null;
        }
        try {
            return new Gson().fromJson(json, ClientOAuthBean.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static boolean isBinding(int state) {
        return state == 1;
    }

    public String getPhone() {
        return phone;
    }

    public String getBindUrl() {
        return bindUrl;
    }

    public OAuthList getList() {
        return list;
    }

    public static class OAuthList {
        private int weixin;
        private int qq;
        private int weibo;

        public int getWeixin() {
            return weixin;
        }

        public void setWeixin(int weixin) {
            this.weixin = weixin;
        }

        public int getQq() {
            return qq;
        }

        public void setQq(int qq) {
            this.qq = qq;
        }

        public int getWeibo() {
            return weibo;
        }

        public void setWeibo(int weibo) {
            this.weibo = weibo;
        }
    }
}
