/*
 * Holds the title row's main and sub titles, its text and its link; only text and href can be set
 * through methods.
 */
package com.baidu.shucheng.modularize.bean;

/**
 * The title row of a combination card.
 */
public class ComboBookTitleBean {

    private String main_title;
    private String sub_title;
    private String text;
    private String href;

    public String getMain_title() {
        return main_title;
    }

    public String getSub_title() {
        return sub_title;
    }

    public String getText() {
        return text;
    }

    /**
     * Leaves main_title and sub_title untouched.
     */
    public void setText(String text) {
        this.text = text;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }
}
