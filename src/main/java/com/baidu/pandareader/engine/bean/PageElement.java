package com.baidu.pandareader.engine.bean;

/** Something drawn on a page besides the book's lines (a link, a text ad...): its text. */
public class PageElement {
    private final String text;

    public PageElement(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
