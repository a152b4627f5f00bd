package com.baidu.shucheng.ui.bookshelf.db;

/** A file newly put on the shelf: its path, when it came, and its place in the shelf's order. */
public class ShelfRecord {
    private final String path;
    private final long addTime;
    private int shelfIndex;

    public ShelfRecord(String path, long addTime) {
        this.path = path;
        this.addTime = addTime;
    }

    public String getPath() {
        return path;
    }

    public long getAddTime() {
        return addTime;
    }

    public int getShelfIndex() {
        return shelfIndex;
    }

    public void setShelfIndex(int shelfIndex) {
        this.shelfIndex = shelfIndex;
    }
}
