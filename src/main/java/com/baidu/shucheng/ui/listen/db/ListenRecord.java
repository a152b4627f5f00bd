package com.baidu.shucheng.ui.listen.db;

/** One listened episode (its id, its book and when), as the listening history upload sends it. */
public class ListenRecord {

    private String id;
    private String bookId;
    private long time;

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getBookId() {
        return bookId;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }
}
