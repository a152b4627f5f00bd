package com.nd.android.pandareader.bookread.text;

/**
 * The appraisal of a local book file: the book the service recognised in it, and when.
 */
public class BookInfoRecord {
    public String filePath;
    public long fileSize;
    public String bookId;
    public String bookName;
    public int resType;
    public long appraisedTime;

    public BookInfoRecord(String filePath, long fileSize, String bookId, String bookName, int resType, long appraisedTime) {
        this.filePath = filePath;
        this.fileSize = fileSize;
        this.bookId = bookId;
        this.bookName = bookName;
        this.resType = resType;
        this.appraisedTime = appraisedTime;
    }
}
