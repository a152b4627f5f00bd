package com.baidu.netprotocol;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.Serializable;

/**
 * The VIP channel page as the server sends it: the page of cards it shows (page_id), the user's
 * VIP state (status 0 not a member, 1 member, 3 member by another way), the header's texts and the
 * description link. cardId is set by the app: the card the page scrolls to.
 */
public class VipChannelBean implements Serializable {

    private String page_id;
    private int status;
    private String url;
    private String main_title;
    private String sub_title;
    private String button;
    private String desc;
    private String promoInfo;
    private String cardId;

    public static VipChannelBean getIns(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return new Gson().fromJson(json, VipChannelBean.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public String getPage_id() {
        return page_id;
    }

    public int getStatus() {
        return status;
    }

    public String getUrl() {
        return url;
    }

    public String getMain_title() {
        return main_title;
    }

    public String getSub_title() {
        return sub_title;
    }

    public String getButton() {
        return button;
    }

    public String getDesc() {
        return desc;
    }

    public String getPromoInfo() {
        return promoInfo;
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }
}
