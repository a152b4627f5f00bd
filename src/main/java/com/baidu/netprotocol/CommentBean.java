/*
 * Namespace for a user's comment types. The outer class holds no data, and only the nested
 * BookInfoBean has fields. CommentListBean reuses BookInfoBean for each comment's book_info.
 */
package com.baidu.netprotocol;

import java.io.Serializable;

/**
 * A user's comment as the user's pages list it; its book (JSON "book_info") is shown with it.
 */
public class CommentBean implements Serializable {

    /**
     * Holds no fields of its own and only groups BookInfoBean under this path.
     */
    public static class UserCommentListBean implements Serializable {

        public static class BookInfoBean implements Serializable {

            private String bookid;
            private String bookname;
            private String authorname;
            private String frontcover;
            private int booktype;

            public String getBookid() {
                return bookid;
            }

            public String getBookname() {
                return bookname;
            }

            public String getAuthorname() {
                return authorname;
            }

            public String getFrontcover() {
                return frontcover;
            }

            /**
             * Camel-case name over the field booktype; the getter name does not affect Gson, which
             * maps the JSON key "booktype".
             */
            public int getBookType() {
                return booktype;
            }
        }
    }
}
