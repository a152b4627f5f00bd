package com.baidu.pandareader.engine.note;

/**
 * The like block at a chapter's end: whether the reader likes the chapter, and how many do.
 */
public class BookNoteChapterLike {
    private String bookId;
    private String chapterId;
    private boolean liked;
    private int likeCount;

    public BookNoteChapterLike(String bookId, String chapterId) {
        this.bookId = bookId;
        this.chapterId = chapterId;
    }

    public String getBookId() {
        return bookId;
    }

    public String getChapterId() {
        return chapterId;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }
}
