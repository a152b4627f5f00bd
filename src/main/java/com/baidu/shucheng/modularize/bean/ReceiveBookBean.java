/*
 * Holds the free-book card's titles, end time, durantion text, a card-level received flag and the
 * list of offered books. Each DataBean carries one book's details and its own received flag.
 */
package com.baidu.shucheng.modularize.bean;

import java.util.List;

/**
 * The free-book card: books to take until end_time.
 */
public class ReceiveBookBean {

    private String main_title;
    private String sub_title;
    /**
     * end_time and durantion are kept as strings, so this class does no parsing and no time check.
     */
    private String end_time;
    private String durantion;
    /**
     * The card-level received flag is separate from each DataBean's flag, and setting one does not
     * change the others.
     */
    private boolean received;
    private List<DataBean> data;

    /**
     * main_title and sub_title have getters only.
     */
    public String getMain_title() {
        return main_title;
    }

    public String getSub_title() {
        return sub_title;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    /** How long a received book stays free (shown in the shelf message). */
    public String getDurantion() {
        return durantion;
    }

    public boolean isReceived() {
        return received;
    }

    public void setReceived(boolean received) {
        this.received = received;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * Stores the list reference as given; a null list is accepted.
     */
    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {

        private String bookid;
        private String bookname;
        private String authorname;
        private String frontcover;
        private String href;
        /**
         * Reads as false until setReceived is called or the field is filled some other way.
         */
        private boolean received;

        public String getBookid() {
            return bookid;
        }

        public void setBookid(String bookid) {
            this.bookid = bookid;
        }

        public String getBookname() {
            return bookname;
        }

        public void setBookname(String bookname) {
            this.bookname = bookname;
        }

        public String getAuthorname() {
            return authorname;
        }

        public void setAuthorname(String authorname) {
            this.authorname = authorname;
        }

        public String getFrontcover() {
            return frontcover;
        }

        public void setFrontcover(String frontcover) {
            this.frontcover = frontcover;
        }

        public String getHref() {
            return href;
        }

        public void setHref(String href) {
            this.href = href;
        }

        public boolean isReceived() {
            return received;
        }

        public void setReceived(boolean received) {
            this.received = received;
        }
    }
}
