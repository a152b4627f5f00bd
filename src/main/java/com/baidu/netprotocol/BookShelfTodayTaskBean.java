package com.baidu.netprotocol;

/**
 * A task card of the today-free card list: title, subtitle, the button's word and the link it opens.
 */
public class BookShelfTodayTaskBean {

    private String mainTitle;
    private String subTitle;
    private String text;
    private String href;

    public String getMainTitle() {
        return mainTitle;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getText() {
        return text;
    }

    public String getHref() {
        return href;
    }
}
