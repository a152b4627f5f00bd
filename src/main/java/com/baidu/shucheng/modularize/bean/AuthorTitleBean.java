/*
 * Groups the author card's icon, two titles and body text. The icon is an ImageBean, so its image
 * and link come from that object.
 */
package com.baidu.shucheng.modularize.bean;

/**
 * The author card: the author's icon (with its link), titles and text.
 */
public class AuthorTitleBean {

    private ImageBean icon;
    private String main_title;
    private String sub_title;
    private String content;

    public ImageBean getIcon() {
        return icon;
    }

    public void setIcon(ImageBean icon) {
        this.icon = icon;
    }

    /**
     * main_title and sub_title can only be read here; neither has a setter.
     */
    public String getMain_title() {
        return main_title;
    }

    public String getSub_title() {
        return sub_title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
