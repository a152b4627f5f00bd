package com.baidu.netprotocol;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

/**
 * A book's comment page head (JSON of the category endpoint): the book, the comment tags (each with
 * the URL of its list; is_show 1 is the one shown first) and the newest notice.
 */
public class CommentCategoryBean implements Serializable {

    private CommentBookInfoBean bookinfo;
    private List<TagBean> tag;
    private NewNotice new_notice;

    public static CommentCategoryBean getIns(String json) {
        try {
            return new Gson().fromJson(json, CommentCategoryBean.class);
        } catch (Exception e) {
            return null;
        }
    }

    public CommentBookInfoBean getBookinfo() {
        return bookinfo;
    }

    public List<TagBean> getTag() {
        return tag;
    }

    public NewNotice getNewNotice() {
        return new_notice;
    }

    public static class TagBean implements Serializable {

        private String name;
        private String request_url;
        private int is_show;

        public String getName() {
            return name;
        }

        public String getRequest_url() {
            return request_url;
        }

        public int getIs_show() {
            return is_show;
        }
    }

    public static class NewNotice implements Serializable {

        private String bookid;
        private String noticeid;
        private String content;

        public String getBookid() {
            return bookid;
        }

        public String getNoticeid() {
            return noticeid;
        }

        public String getContent() {
            return content;
        }
    }
}
