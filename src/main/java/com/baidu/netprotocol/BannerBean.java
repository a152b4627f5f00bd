package com.baidu.netprotocol;

/** A banner: its picture and the link it opens. */
public class BannerBean {

    private String img;
    private String link;

    public String getImg() {
        return img;
    }

    public String getLink() {
        return link;
    }
}
