package com.baidu.netprotocol;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * What the cash purchase dialog shows: the price text (its last character is the currency unit)
 * and what is bought.
 */
public class PurchaseDialogBean {

    private String price_desc;
    private String desc;

    public static PurchaseDialogBean getIns(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return new Gson().fromJson(json, PurchaseDialogBean.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public String getPriceDesc() {
        return price_desc;
    }

    public String getDesc() {
        return desc;
    }
}
