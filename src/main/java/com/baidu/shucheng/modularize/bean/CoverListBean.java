/*
 * Holds a book-cover card's list of books and four int display settings. setNewData lets an
 * existing instance take over another instance's values in place.
 */
package com.baidu.shucheng.modularize.bean;

import java.util.List;

/**
 * A book-cover card: its books and how they show.
 */
public class CoverListBean {

    private int audio_square;
    private int auto_slider;
    private int hotspot;
    private int show_discount;
    private List<BookBean> data;

    public int getAudio_square() {
        return audio_square;
    }

    public int getAuto_slider() {
        return auto_slider;
    }

    public int getHotspot() {
        return hotspot;
    }

    public void setHotspot(int hotspot) {
        this.hotspot = hotspot;
    }

    public int getShow_discount() {
        return show_discount;
    }

    public List<BookBean> getData() {
        return data;
    }

    public void setData(List<BookBean> data) {
        this.data = data;
    }

    /** Takes the books and settings of newer data for the same card. */
    public void setNewData(CoverListBean newData) {
        // A null argument leaves every field as it was.
        if (newData == null) {
            return;
        }
        audio_square = newData.audio_square;
        auto_slider = newData.auto_slider;
        hotspot = newData.hotspot;
        show_discount = newData.show_discount;
        // The list reference is assigned, not copied, so later changes to newData's list also show
        // up here.
        data = newData.data;
    }
}
