package com.baidu.netprotocol;

import java.io.Serializable;

/**
 * The book a comment page belongs to (JSON "bookinfo"): name, author, cover, type (2 listen, 3
 * comic), score out of 10 and its latest chapter.
 */
public class CommentBookInfoBean implements Serializable {

    private String bookid;
    private String bookname;
    private String authorname;
    private String frontcover;
    private int booktype;
    private float book_score;
    private int last_chapter_id;
    private String last_chapter_name;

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

    public int getBooktype() {
        return booktype;
    }

    public float getBook_score() {
        return book_score;
    }

    public int getLast_chapter_id() {
        return last_chapter_id;
    }

    public String getLast_chapter_name() {
        return last_chapter_name;
    }
}
