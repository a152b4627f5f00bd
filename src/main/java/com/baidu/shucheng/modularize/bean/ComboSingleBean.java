/*
 * Holds one combination-card image: its address, size ratio, two titles and link, as plain fields.
 */
package com.baidu.shucheng.modularize.bean;

/**
 * One image of a combination card.
 */
public class ComboSingleBean {

    private String img;
    private String img_size;
    private String main_title;
    private String sub_title;
    private String href;

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    /**
     * img_size and both titles have getters only; img and href are the only fields with setters.
     */
    public String getImg_size() {
        return img_size;
    }

    public String getMain_title() {
        return main_title;
    }

    public String getSub_title() {
        return sub_title;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }
}
