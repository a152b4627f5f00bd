/*
 * Holds what the server returns once a cash order is placed, parsed by getIns through Gson. If the
 * order is not yet paid, the Alipay text or the WeChat fields carry the payment, and
 * pay_order_inquiry is the key used to ask for its state.
 */
package com.baidu.netprotocol;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * A placed cash order: the key its state is asked with, Alipay's order text, and WeChat's
 * payment request fields.
 */
public class PurchaseOrderBean {

    private int pay_status;
    private String pay_order_inquiry;
    private String alipay_info;
    /**
     * The WeChat fields stay strings exactly as sent, wx_timestamp included. The getters rename
     * them only in camel case, and Gson still needs these snake_case field names.
     */
    private String wx_app_id;
    private String wx_partner_id;
    private String wx_prepay_id;
    private String wx_package;
    private String wx_nonce_str;
    private String wx_timestamp;
    private String wx_sign;

    /**
     * Returns null for null or empty text or on a JsonParseException. Keys missing from the JSON
     * leave their fields null, or 0 for pay_status.
     */
    public static PurchaseOrderBean getIns(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return new Gson().fromJson(json, PurchaseOrderBean.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    /** 1 when the order is paid already (the balance covered it). */
    public int getPayStatus() {
        return pay_status;
    }

    public String getPayOrderInquiry() {
        return pay_order_inquiry;
    }

    public String getAlipayInfo() {
        return alipay_info;
    }

    public String getWxAppId() {
        return wx_app_id;
    }

    public String getWxPartnerId() {
        return wx_partner_id;
    }

    public String getWxPrepayId() {
        return wx_prepay_id;
    }

    public String getWxPackage() {
        return wx_package;
    }

    public String getWxNonceStr() {
        return wx_nonce_str;
    }

    public String getWxTimestamp() {
        return wx_timestamp;
    }

    public String getWxSign() {
        return wx_sign;
    }
}
