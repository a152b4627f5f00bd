/*
 * Holds a ranking card's list of Ranking pages and an int preChapter. Each Ranking carries titles,
 * a more link, three int display settings and its own books. setNewData updates an existing
 * instance in place from newer data.
 */
package com.baidu.shucheng.modularize.bean;

import java.util.List;

/**
 * A ranking card: its rankings, one page each.
 */
public class RankingsBean {

    private int preChapter;
    private List<Ranking> data;

    public int getPreChapter() {
        return preChapter;
    }

    public List<Ranking> getData() {
        return data;
    }

    public void setData(List<Ranking> data) {
        this.data = data;
    }

    /** Takes the rankings of newer data for the same card. */
    public void setNewData(RankingsBean newData) {
        // A null argument is ignored, so the old values stay. Otherwise both fields are replaced,
        // and the list reference is shared with newData rather than copied.
        if (newData != null) {
            preChapter = newData.preChapter;
            data = newData.data;
        }
    }

    public static class Ranking {

        private String mainTitle;
        private String subTitle;
        /**
         * moreLink, audioSquare and showDiscount have getters only; hotspot, books and both titles
         * can be set.
         */
        private String moreLink;
        private int audioSquare;
        private int showDiscount;
        private int hotspot;
        private List<BookBean> books;

        public String getMainTitle() {
            return mainTitle;
        }

        public void setMainTitle(String mainTitle) {
            this.mainTitle = mainTitle;
        }

        public String getSubTitle() {
            return subTitle;
        }

        public void setSubTitle(String subTitle) {
            this.subTitle = subTitle;
        }

        public String getMoreLink() {
            return moreLink;
        }

        public int getAudioSquare() {
            return audioSquare;
        }

        public int getShowDiscount() {
            return showDiscount;
        }

        public int getHotspot() {
            return hotspot;
        }

        public void setHotspot(int hotspot) {
            this.hotspot = hotspot;
        }

        public List<BookBean> getBooks() {
            return books;
        }

        /**
         * The list is stored as passed, so later edits to it by the caller show here too.
         */
        public void setBooks(List<BookBean> books) {
            this.books = books;
        }
    }
}
