/*
 * Holds the bottom row's text and link, each read and written through a plain getter and setter
 * with no checks.
 */
package com.baidu.shucheng.modularize.bean;

/**
 * The bottom link row of a card.
 */
public class RBottomBean {

    private String text;
    private String href;

    public String getText() {
        return text;
    }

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
