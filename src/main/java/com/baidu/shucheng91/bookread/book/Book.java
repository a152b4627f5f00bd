package com.baidu.shucheng91.bookread.book;

/**
 * A book as a link names it: its id on the book service and its resource type.
 */
public class Book {

    private String bookId;
    private int resType;

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public int getResType() {
        return resType;
    }

    public void setResType(int resType) {
        this.resType = resType;
    }

    /** The resource type as the shelf entry's format field takes it. */
    public String getFormat() {
        return String.valueOf(resType);
    }
}
