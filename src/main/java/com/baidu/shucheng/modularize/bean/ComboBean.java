package com.baidu.shucheng.modularize.bean;

import java.util.List;

/**
 * A combination card: its images and the big and small image size ratios.
 */
public class ComboBean {

    private String big_img_size;
    private String small_img_size;
    private List<ComboSingleBean> data;

    public String getBig_img_size() {
        return big_img_size;
    }

    public String getSmall_img_size() {
        return small_img_size;
    }

    public List<ComboSingleBean> getData() {
        return data;
    }

    public void setData(List<ComboSingleBean> data) {
        this.data = data;
    }
}
