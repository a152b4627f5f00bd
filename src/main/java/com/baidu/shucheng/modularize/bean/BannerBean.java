package com.baidu.shucheng.modularize.bean;

import java.util.List;

/**
 * A banner card: its images and their size ratio ("w:h").
 */
public class BannerBean {

    private String img_size;
    private List<ImageBean> data;

    public String getImg_size() {
        return img_size;
    }

    public List<ImageBean> getData() {
        return data;
    }

    public void setData(List<ImageBean> data) {
        this.data = data;
    }
}
