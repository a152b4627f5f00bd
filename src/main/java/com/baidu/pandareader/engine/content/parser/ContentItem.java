package com.baidu.pandareader.engine.content.parser;

/**
 * One piece of a parsed section: its text (for an image, the image's source).
 */
public class ContentItem {
    public String text;

    public ContentItem(String text) {
        this.text = text;
    }
}
