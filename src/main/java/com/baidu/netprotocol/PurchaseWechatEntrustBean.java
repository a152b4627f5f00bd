/*
 * Holds the WeChat auto-renew signing fields that getIns parses from the server's JSON with Gson.
 */
package com.baidu.netprotocol;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/** A WeChat auto-renew signing: the signing request's fields. */
public class PurchaseWechatEntrustBean {

    private String wx_app_id;
    private String pre_entrustweb_id;

    /**
     * Returns null for null or empty text or on a JsonParseException. A missing key leaves its
     * getter null.
     */
    public static PurchaseWechatEntrustBean getIns(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return new Gson().fromJson(json, PurchaseWechatEntrustBean.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public String getWxAppId() {
        return wx_app_id;
    }

    public String getPreEntrustwebId() {
        return pre_entrustweb_id;
    }
}
