/*
 * Wraps one DataBean that carries the comment card's content: the book it concerns, the comment
 * text and its link, the commenter's image and name, and a position. The outer class only holds
 * that one object and hands it back.
 */
package com.baidu.shucheng.modularize.bean;

/**
 * A comment card.
 */
public class CommentBean {

    private DataBean data;

    /**
     * Returns null when no DataBean was set, so a caller reading nested fields must check for null
     * first.
     */
    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Static nested class, so it can be created without an outer CommentBean instance.
     */
    public static class DataBean {

        private String bookid;
        private String bookname;
        private String book_href;
        private String frontcover;
        private String content;
        private String href;
        private String user_img;
        private String user_name;
        private int position;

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

        /**
         * book_href is a separate field from href, and only href has a setter.
         */
        public String getBook_href() {
            return book_href;
        }

        public String getFrontcover() {
            return frontcover;
        }

        public void setFrontcover(String frontcover) {
            this.frontcover = frontcover;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getHref() {
            return href;
        }

        public void setHref(String href) {
            this.href = href;
        }

        /**
         * user_img and user_name can only be read through this class.
         */
        public String getUser_img() {
            return user_img;
        }

        public String getUser_name() {
            return user_name;
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }
    }
}
