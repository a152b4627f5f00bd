package com.baidu.shucheng91.favorite.db;

/** A book's free period as last seen by a user (book id, user, 0 online / 1 EPUB, chapter, end or start time, type). */
public class FreeInfo {
    private String bookId;
    private String userId;
    private int bookType;
    private String chapterId;
    private String time;
    private int type;

    public FreeInfo(String bookId, String userId, int bookType, String chapterId, String time, int type) {
        this.bookId = bookId;
        this.userId = userId;
        this.bookType = bookType;
        this.chapterId = chapterId;
        this.time = time;
        this.type = type;
    }

    public String getBookId() {
        return bookId;
    }

    public String getUserId() {
        return userId;
    }

    public String getTime() {
        return time;
    }

    public int getType() {
        return type;
    }
}
