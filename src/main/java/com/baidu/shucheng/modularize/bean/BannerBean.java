package com.baidu.shucheng.modularize.bean;

import java.util.List;

/**
 * A banner card: its images, their size ratio ("w:h") and the seconds between pages.
 */
public class BannerBean {

    private String img_size;
    private int auto_slider;
    private List<ImageBean> data;

    public String getImg_size() {
        return img_size;
    }

    public int getAuto_slider() {
        return auto_slider;
    }

    public List<ImageBean> getData() {
        return data;
    }

    public void setData(List<ImageBean> data) {
        this.data = data;
    }
}
