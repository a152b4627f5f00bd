/*
 * Holds a comment together with a page of its replies, parsed by Gson. comment_info reuses
 * CommentListBean's comment type and bookinfo reuses CommentBookInfoBean. The replies sit one
 * level down in comment_reply, so a caller goes getComment_reply(), then getComment_reply_list(),
 * and has to null-check both steps.
 */
package com.baidu.netprotocol;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

/**
 * One comment with a page of its replies (JSON of the replies endpoint): the comment, its book and
 * the replies with their total count.
 */
public class CommentReplyListBean implements Serializable {

    private CommentListBean.BookCommentListBean comment_info;
    private CommentBookInfoBean bookinfo;
    private CommentReply comment_reply;

    /**
     * Any exception during parsing gives null, as does null input, which Gson returns as null.
     */
    public static CommentReplyListBean getIns(String json) {
        try {
            return new Gson().fromJson(json, CommentReplyListBean.class);
        } catch (Exception e) {
            return null;
        }
    }

    public CommentListBean.BookCommentListBean getComment_info() {
        return comment_info;
    }

    public CommentBookInfoBean getBookinfo() {
        return bookinfo;
    }

    public CommentReply getComment_reply() {
        return comment_reply;
    }

    public static class CommentReply implements Serializable {

        /**
         * The server's total, which can exceed the size of comment_reply_list when only one page
         * of replies is returned.
         */
        private int count;
        /**
         * Null when the key is absent, even if count is non-zero.
         */
        private List<CommentReplyList> comment_reply_list;

        public int getCount() {
            return count;
        }

        public List<CommentReplyList> getComment_reply_list() {
            return comment_reply_list;
        }
    }

    /** One reply; report_status as a comment's (2: the signed-in user's own). */
    public static class CommentReplyList implements Serializable {

        private String reply_id;
        private String cm_id;
        private String book_id;
        private String user_id;
        /**
         * Same writer type as a comment's, so uid, nick, pic and is_vip are read from the same
         * JSON keys.
         */
        private CommentListBean.UserinfoBean userinfo;
        private String content;
        private String cm_time;
        private int report_status;

        public String getReply_id() {
            return reply_id;
        }

        public String getCm_id() {
            return cm_id;
        }

        public String getBook_id() {
            return book_id;
        }

        public String getUser_id() {
            return user_id;
        }

        public CommentListBean.UserinfoBean getUserinfo() {
            return userinfo;
        }

        public String getContent() {
            return content;
        }

        public String getCm_time() {
            return cm_time;
        }

        public int getReport_status() {
            return report_status;
        }

        /**
         * Lets the UI update a reply's report state in place, for example after reporting it.
         */
        public void setReport_status(int report_status) {
            this.report_status = report_status;
        }
    }
}
