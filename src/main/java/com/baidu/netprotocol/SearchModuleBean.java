package com.baidu.netprotocol;

/**
 * A module (a channel or topic) that a search result page shows as a row: title, intro, icon.
 */
public class SearchModuleBean {
    private String title;
    private String intro;
    private String img;

    public String getTitle() {
        return title;
    }

    public String getIntro() {
        return intro;
    }

    public String getImg() {
        return img;
    }
}
