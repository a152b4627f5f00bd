/*
 * Holds the comment rows the user wrote, as plain serializable beans. The outer class has no
 * fields of its own; the rows are UserCommentListBean objects, mostly read-only, whose like count,
 * like flag and year label callers change in place after the rows arrive.
 */
package com.baidu.netprotocol;

import java.io.Serializable;

/**
 * The signed-in user's comments by date; front_time is the year shown above a row (set while the
 * rows are bound).
 */
public class MyCommentDetailBean implements Serializable {

    /**
     * Marked Serializable on its own: a nested static class does not become serializable because
     * the outer class is.
     */
    public static class UserCommentListBean implements Serializable {

        private String cm_id;
        private String book_id;
        private String cm_title;
        private String cm_content;
        private String cm_idea;
        private String cm_time;
        private String cm_reply;
        private int cm_goodnum;
        private int cm_starlevel;
        private boolean is_click_good;
        private String crname;
        private boolean show_chapter_info;
        private String front_time;

        public String getCm_id() {
            return cm_id;
        }

        public String getBook_id() {
            return book_id;
        }

        public String getCm_title() {
            return cm_title;
        }

        public String getCm_content() {
            return cm_content;
        }

        public String getCm_idea() {
            return cm_idea;
        }

        public String getCm_time() {
            return cm_time;
        }

        public String getCm_reply() {
            return cm_reply;
        }

        public int getCm_goodnum() {
            return cm_goodnum;
        }

        /**
         * cm_goodnum and is_click_good are the only server values with setters, so a like on a row
         * is kept by changing both here rather than reloading the list.
         */
        public void setCm_goodnum(int cm_goodnum) {
            this.cm_goodnum = cm_goodnum;
        }

        public int getCm_starlevel() {
            return cm_starlevel;
        }

        public boolean is_click_good() {
            return is_click_good;
        }

        public void setIs_click_good(boolean is_click_good) {
            this.is_click_good = is_click_good;
        }

        public String getCrname() {
            return crname;
        }

        public boolean isShowChapterInfo() {
            return show_chapter_info;
        }

        public String getFront_time() {
            return front_time;
        }

        /**
         * front_time is not from the server; rows bound without this call return null here.
         */
        public void setFront_time(String front_time) {
            this.front_time = front_time;
        }
    }
}
