/*
 * Carries one chapter end's like state for drawing and for its listener. The book id, chapter id
 * and type are fixed at construction; the like flag and count start false and 0 and change through
 * setters.
 */
package com.baidu.pandareader.engine.note;

import com.baidu.pandareader.engine.render.page.PageView;

/**
 * The block at a chapter's end (likes and comments of the chapter).
 */
public class ChapterEndInfo {
    private String bookId;
    private String chapterId;
    private int likeCount;
    private int type;
    private boolean liked;

    public ChapterEndInfo(String bookId, String chapterId, int type) {
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.type = type;
    }

    /**
     * A like tap passes only the info; a comment tap also passes the PageView it came from.
     */
    public interface OnActionListener {
        void onLikeClick(ChapterEndInfo info);

        void onCommentClick(PageView pageView, ChapterEndInfo info);
    }

    public String getBookId() {
        return bookId;
    }

    public String getChapterId() {
        return chapterId;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getType() {
        return type;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }
}
