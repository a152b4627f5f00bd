package com.baidu.netprotocol;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.List;

/**
 * What a comic's end page shows (/api/cartoon/end): a book to read next, the recommended comics
 * ("lovely") and the latest comments with their total.
 */
public class ComicEndInfoBean {
    private RecommendBook recommend_book;
    private CartoonRecommandBean lovely;
    private Comment comment;

    /** The bean from the server's JSON data; null for empty or malformed data. */
    public static ComicEndInfoBean getIns(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return new Gson().fromJson(json, ComicEndInfoBean.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public RecommendBook getRecommend_book() {
        return recommend_book;
    }

    public CartoonRecommandBean getLovely() {
        return lovely;
    }

    public Comment getComment() {
        return comment;
    }

    /** The book offered to read next, with its promotion image. */
    public static class RecommendBook {
        private String book_id;
        private String propagate_url;

        public String getBook_id() {
            return book_id;
        }

        public String getPropagate_url() {
            return propagate_url;
        }
    }

    /** The latest comments of the comic and how many there are. */
    public static class Comment {
        private List<CommentListBean.BookCommentListBean> list;
        private int total;

        public List<CommentListBean.BookCommentListBean> getList() {
            return list;
        }

        public int getTotal() {
            return total;
        }
    }
}
