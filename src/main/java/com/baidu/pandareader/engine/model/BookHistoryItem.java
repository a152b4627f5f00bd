/*
 * Holds one book's entry of a history backup as plain fields with a getter and setter each.
 * Nothing is checked or derived: strings start null and numbers zero until set. The read count is
 * kept as a String, so any counting has to parse it first.
 */
package com.baidu.pandareader.engine.model;

/**
 * One book of a history backup (history.xml): the book's path as its name, the chapter, the place
 * (byte offset and chapter), when it was last read, how often, and the percent read.
 */
public class BookHistoryItem {
    private String bookName;
    private String chapterName;
    private String contentSnap;
    /**
     * The byte offset of the reading place, a long so that large files fit.
     */
    private long markExcursion;
    /**
     * The chapter part of the place, paired with markExcursion.
     */
    private int sectOffset;
    /**
     * Only stored and returned; no unit is fixed here.
     */
    private long lastReadTime;
    private String readTimes;
    /**
     * A whole number, so any fraction of the percent read is not kept.
     */
    private int percent;

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public String getContentSnap() {
        return contentSnap;
    }

    public void setContentSnap(String contentSnap) {
        this.contentSnap = contentSnap;
    }

    public long getMarkExcursion() {
        return markExcursion;
    }

    public void setMarkExcursion(long markExcursion) {
        this.markExcursion = markExcursion;
    }

    public int getSectOffset() {
        return sectOffset;
    }

    public void setSectOffset(int sectOffset) {
        this.sectOffset = sectOffset;
    }

    public long getLastReadTime() {
        return lastReadTime;
    }

    public void setLastReadTime(long lastReadTime) {
        this.lastReadTime = lastReadTime;
    }

    public String getReadTimes() {
        return readTimes;
    }

    public void setReadTimes(String readTimes) {
        this.readTimes = readTimes;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }
}
