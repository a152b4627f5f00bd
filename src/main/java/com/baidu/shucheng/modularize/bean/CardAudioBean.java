package com.baidu.shucheng.modularize.bean;

import java.util.List;

/**
 * An audio card: its books, how many to show, and the bottom link.
 */
public class CardAudioBean {

    private int data_display_num;
    private List<AudioBean> data;
    private RBottomBean r_bottom;

    public int getData_display_num() {
        return data_display_num;
    }

    public List<AudioBean> getData() {
        return data;
    }

    public void setData(List<AudioBean> data) {
        this.data = data;
    }

    public RBottomBean getR_bottom() {
        return r_bottom;
    }
}
