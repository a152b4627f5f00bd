package com.baidu.netprotocol;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/** An Alipay auto-renew signing: the text handed to Alipay and the key its outcome is checked with. */
public class PurchaseAlipayEntrustBean {

    private String sign_info;
    private String verify;

    public static PurchaseAlipayEntrustBean getIns(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return new Gson().fromJson(json, PurchaseAlipayEntrustBean.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public String getSignInfo() {
        return sign_info;
    }

    public String getVerify() {
        return verify;
    }
}
