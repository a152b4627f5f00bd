/*
 * Holds the settings and image list of one sideways-scrolling image row; its values are read
 * through getters, and only the image list can be replaced once the bean exists.
 */
package com.baidu.shucheng.modularize.bean;

import java.util.List;

/**
 * A row of images that scrolls sideways.
 */
public class ScrollImageBean {

    private String img_size;
    private int align;
    private int line_num;
    private int shortcut;
    private List<ImageBean> data;

    public String getImg_size() {
        return img_size;
    }

    public int getAlign() {
        return align;
    }

    public int getLine_num() {
        return line_num;
    }

    public int getShortcut() {
        return shortcut;
    }

    public List<ImageBean> getData() {
        return data;
    }

    public void setData(List<ImageBean> data) {
        this.data = data;
    }
}
