package com.baidu.shucheng.ui.bookshelf.db;

/** A book on the shelf as the favourites screen reads it: its file and its book id and name. */
public class ShelfBook {
    private final String filePath;
    private final String bookId;
    private final String bookName;

    public ShelfBook(String filePath, String bookId, String bookName) {
        this.filePath = filePath;
        this.bookId = bookId;
        this.bookName = bookName;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getBookId() {
        return bookId;
    }

    public String getBookName() {
        return bookName;
    }

    /** The shelf keeps no chapter; null. */
    public String getChapterName() {
        return null;
    }

    public int getChapterIndex() {
        return 0;
    }

    public int getResType() {
        return 0;
    }
}
