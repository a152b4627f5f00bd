/*
 * Holds the scroll interval and the list of lines. Each TextBean pairs a tip and a text with the
 * link for that line.
 */
package com.baidu.shucheng.modularize.bean;

import java.util.List;

/**
 * Lines of text that scroll by themselves every auto_slider seconds.
 */
public class AutoScrollTextBean {

    /**
     * Has only a getter, so a value that was never filled reads as 0.
     */
    private int auto_slider;
    private List<TextBean> data;

    public int getAuto_slider() {
        return auto_slider;
    }

    public List<TextBean> getData() {
        return data;
    }

    public void setData(List<TextBean> data) {
        this.data = data;
    }

    public static class TextBean {

        private String tip;
        private String text;
        private String href;

        /**
         * tip has no setter, unlike text and href.
         */
        public String getTip() {
            return tip;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getHref() {
            return href;
        }

        public void setHref(String href) {
            this.href = href;
        }
    }
}
