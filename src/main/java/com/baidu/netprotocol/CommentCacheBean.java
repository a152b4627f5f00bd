/*
 * Keeps a comment draft's title, text and star count in a mutable Serializable object. The setters
 * store a value and the getters return it unchanged.
 */
package com.baidu.netprotocol;

import java.io.Serializable;

/**
 * A comment draft kept for a book: title, text and stars.
 */
public class CommentCacheBean implements Serializable {

    private String title;
    private String content;
    /**
     * Defaults to 0 until set, so an unrated draft cannot be told apart from one set to zero.
     */
    private int starCount;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getStarCount() {
        return starCount;
    }

    public void setStarCount(int starCount) {
        this.starCount = starCount;
    }
}
