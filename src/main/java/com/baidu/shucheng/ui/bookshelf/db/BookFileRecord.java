package com.baidu.shucheng.ui.bookshelf.db;

/**
 * One book file on the shelf as BookShelfDao keeps it: its path, the book id it was fetched under
 * (empty for a local file), the cloud file id, and its state.
 */
public class BookFileRecord {
    private final String path;
    private final String bookId;
    private final String cloudId;
    private final int state;

    public BookFileRecord(String path, String bookId, String cloudId, int state) {
        this.path = path;
        this.bookId = bookId;
        this.cloudId = cloudId;
        this.state = state;
    }

    public String getPath() {
        return path;
    }

    public String getFilePath() {
        return path;
    }

    public String getBookId() {
        return bookId;
    }

    public String getCloudId() {
        return cloudId;
    }

    public int getState() {
        return state;
    }
}
