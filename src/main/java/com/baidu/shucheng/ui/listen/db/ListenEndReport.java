package com.baidu.shucheng.ui.listen.db;

/**
 * An end-of-listen report: the book and episode, how long it was listened (ms) and when it ended.
 * rowId is the stored row's key and is not sent.
 */
public class ListenEndReport {

    transient long rowId;
    private String bookId;
    private String chapterId;
    private long duration;
    private long time;

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getBookId() {
        return bookId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }
}
