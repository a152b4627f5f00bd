package com.baidu.netprotocol;

/** An entry of the benefits page (the prize draw, the tasks): its icon, title, text and page. */
public class DrawInfo {

    private String image;
    private String title;
    private String content;
    private String url;

    public String getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }
}
