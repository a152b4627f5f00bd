/*
 * Holds one page of a book's comments parsed by Gson. BookCommentListBean carries each comment and
 * nests UserinfoBean for its writer and CommentBean's BookInfoBean for its book.
 * CommentReplyListBean and ComicEndInfoBean reuse the same comment and user types. A few setters
 * (good count, liked flag, report status, chapter name) let the UI update a parsed comment in
 * place without reloading the page.
 */
package com.baidu.netprotocol;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

/**
 * A page of a book's comments (JSON of the comment list endpoints): the total count, whether the
 * book is a comic, the latest chapter's comment line and the comments.
 */
public class CommentListBean implements Serializable {

    /**
     * Taken from the server, not from the list size, so it can be larger than book_comment_list
     * when the list is only one page.
     */
    private int count;
    private boolean is_comic;
    private String latest_chapter_comment;
    private List<BookCommentListBean> book_comment_list;

    /**
     * Catches every Exception rather than only parse errors, so any failure inside Gson yields
     * null. Gson also returns null for null input, so callers must check the result either way.
     */
    public static CommentListBean getIns(String json) {
        try {
            return new Gson().fromJson(json, CommentListBean.class);
        } catch (Exception e) {
            return null;
        }
    }

    public int getCount() {
        return count;
    }

    public boolean isComic() {
        return is_comic;
    }

    /** 0 text book, 1 comic. */
    public int getBookType() {
        // Derived from is_comic alone, for example a page with is_comic true gives 1, and one
        // without the key gives false and so 0.
        return is_comic ? 1 : 0;
    }

    public String getLatest_chapter_comment() {
        return latest_chapter_comment;
    }

    public List<BookCommentListBean> getBook_comment_list() {
        return book_comment_list;
    }

    /** The writer of a comment or reply. */
    public static class UserinfoBean implements Serializable {

        private String uid;
        private String nick;
        private String pic;
        /**
         * Gson maps the JSON key is_vip; isVip is only the getter's name.
         */
        private boolean is_vip;

        public String getUid() {
            return uid;
        }

        public String getNick() {
            return nick;
        }

        public String getPic() {
            return pic;
        }

        public boolean isVip() {
            return is_vip;
        }
    }

    /**
     * One comment. report_status: 0 may be reported, 1 reported, 2 the signed-in user's own (may be
     * deleted). cm_reply is the reply count as text.
     */
    public static class BookCommentListBean implements Serializable {

        private String cm_id;
        private String book_id;
        private String user_id;
        private UserinfoBean userinfo;
        /**
         * Uses the user-comment book type, so the JSON object must carry bookid, bookname,
         * authorname, frontcover and booktype keys.
         */
        private CommentBean.UserCommentListBean.BookInfoBean book_info;
        private String cm_title;
        private String cm_content;
        private String cm_idea;
        private String cm_time;
        /**
         * Kept as text, so showing it needs no number formatting, but arithmetic on it would need
         * parsing first.
         */
        private String cm_reply;
        private int cm_goodnum;
        private int cm_starlevel;
        private int cm_toprank;
        private int cm_recommend;
        private boolean is_click_good;
        private int report_status;
        private String crid;
        private String crname;
        private boolean show_chapter_info;
        private String paragraph;
        /**
         * Absent in the JSON means 0.
         */
        private int position;

        public String getCm_id() {
            return cm_id;
        }

        public String getBook_id() {
            return book_id;
        }

        public String getUser_id() {
            return user_id;
        }

        public UserinfoBean getUserinfo() {
            return userinfo;
        }

        public CommentBean.UserCommentListBean.BookInfoBean getBookInfo() {
            return book_info;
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
         * Lets the UI change the good count after a like or unlike without fetching the page
         * again; the server value is overwritten locally.
         */
        public void setCm_goodnum(int cm_goodnum) {
            this.cm_goodnum = cm_goodnum;
        }

        public int getCm_starlevel() {
            return cm_starlevel;
        }

        public int getCm_toprank() {
            return cm_toprank;
        }

        public int getCm_recommend() {
            return cm_recommend;
        }

        /**
         * Named after the field rather than as isClickGood; the JSON key is is_click_good either
         * way.
         */
        public boolean is_click_good() {
            return is_click_good;
        }

        /**
         * Pairs with setCm_goodnum, so a toggled like can update both the flag and the count in
         * place.
         */
        public void setIs_click_good(boolean is_click_good) {
            this.is_click_good = is_click_good;
        }

        public int getReport_status() {
            return report_status;
        }

        /**
         * Lets the UI mark a comment as reported locally once a report succeeds, using the values
         * in the class comment.
         */
        public void setReport_status(int report_status) {
            this.report_status = report_status;
        }

        public String getCrid() {
            return crid;
        }

        public String getCrname() {
            return crname;
        }

        /**
         * The only settable chapter field; crid stays as parsed.
         */
        public void setCrname(String crname) {
            this.crname = crname;
        }

        public boolean isShowChapterInfo() {
            return show_chapter_info;
        }

        public String getParagraph() {
            return paragraph;
        }

        public int getPosition() {
            return position;
        }
    }
}
