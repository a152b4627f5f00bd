package com.baidu.shucheng.ui.bookshelf.db;

/** The book's details kept with its shelf record: author and state (1 = off the shelf). */
public class BookInfoRecord {
    private final String bookId;
    private final String author;
    private final int state;

    public BookInfoRecord(String bookId, String author, int state) {
        this.bookId = bookId;
        this.author = author;
        this.state = state;
    }

    public String getBookId() {
        return bookId;
    }

    public String getAuthor() {
        return author;
    }

    public int getState() {
        return state;
    }

    public int getStatus() {
        return state;
    }
}
