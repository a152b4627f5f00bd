/*
 * Holds one image address with its shortcut image, text, link and index, through plain accessors.
 */
package com.baidu.shucheng.modularize.bean;

/**
 * One image with its link, text and place.
 */
public class ImageBean {

    private String img;
    private String shortcutImg;
    private String text;
    private String href;
    private int index;

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    /**
     * shortcutImg has only a getter. It is a separate field from img, so setImg does not change
     * it.
     */
    public String getShortcutImg() {
        return shortcutImg;
    }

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

    public int getIndex() {
        return index;
    }

    /**
     * The index is stored as given, with no bounds check.
     */
    public void setIndex(int index) {
        this.index = index;
    }
}
