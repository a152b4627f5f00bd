package com.baidu.shucheng.modularize.bean;

/**
 * One card of a module page as the server lists it: its ids, type, the page it belongs to, its
 * background key and its body (the card's own JSON, which ModuleParser reads).
 */
public class CardBean {

    private String cardid;
    private String cardkey;
    private String type;
    private String pageId;
    private String bck;
    private String body;

    public String getCardid() {
        return cardid;
    }

    public String getCardkey() {
        return cardkey;
    }

    public String getType() {
        return type;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getBck() {
        return bck;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
