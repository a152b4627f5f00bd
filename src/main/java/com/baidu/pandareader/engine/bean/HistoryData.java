/*
 * Extends the reading place in BookProgress with the text, ids, times and counters that a history
 * row holds, all as plain fields with no checks. Its row key is derived: the book id when one is
 * set, else the book name. It is carried as Serializable under a fixed serialVersionUID.
 * Parcelling goes through BookProgress's writeToParcel and creator, which carry none of these
 * fields.
 */
package com.baidu.pandareader.engine.bean;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * A book's reading-history record: the place in the book (BookProgress) plus what the history
 * list shows and stores. Started by the protocol part (FormEntity.StyleForm100 holds one).
 */
public class HistoryData extends BookProgress implements Serializable {
    /**
     * Changing this value makes records serialized before the change unreadable as this class.
     */
    private static final long serialVersionUID = 1L;

    /**
     * None of the fields below is touched by BookProgress's reset or clear, so a cleared record
     * keeps its display text, ids and times.
     */
    private String displayName;
    private String displayChapterName;
    private String chapterTitle;
    private String chapterId;
    private String chapterLocation;
    private String chapterOffsetText;
    private String sourceId;
    private String siteId;
    private String cid;
    private String coverUrl;
    private String author;
    private String bookSize;
    private String summary;
    private String pathHash;
    private int bookType;
    private int readType;
    private int readPercent;
    private int startIndex;
    private int chapterNumber;
    private int chapterPosition;
    private long readTime;
    private long markTime;
    private long updateTime;

    /** The history row's key: the book id of an online book, else the book's path (the history page's book name). */
    public String getKey() {
        // TextUtils.isEmpty treats both null and "" as empty. So bookId "" with bookName
        // "books/a.txt" gives "books/a.txt", while bookId "123" wins over any name. When both are
        // empty, the name is returned as it stands.
        return TextUtils.isEmpty(getBookId()) ? getBookName() : getBookId();
    }

    /**
     * Delegates to getKey, so the two always return the same value.
     */
    public String getRecordKey() {
        return getKey();
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayChapterName() {
        return displayChapterName;
    }

    public void setDisplayChapterName(String displayChapterName) {
        this.displayChapterName = displayChapterName;
    }

    public String getChapterTitle() {
        return chapterTitle;
    }

    public void setChapterTitle(String chapterTitle) {
        this.chapterTitle = chapterTitle;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    /**
     * Stores the number as its decimal text, so 42 becomes "42". Both overloads share one String
     * field, and getChapterId always returns text.
     */
    public void setChapterId(long chapterId) {
        this.chapterId = String.valueOf(chapterId);
    }

    public String getChapterLocation() {
        return chapterLocation;
    }

    public void setChapterLocation(String chapterLocation) {
        this.chapterLocation = chapterLocation;
    }

    /** The stored offset text of the history row (the int form is BookProgress's). */
    public String getChapterOffsetText() {
        return chapterOffsetText;
    }

    /**
     * An overload, not an override: BookProgress's setChapterOffset takes an int and sets its own
     * field. A String argument, or null, lands here; an int lands there, and neither call updates
     * the other field.
     */
    public void setChapterOffset(String chapterOffset) {
        this.chapterOffsetText = chapterOffset;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getBookSize() {
        return bookSize;
    }

    public void setBookSize(String bookSize) {
        this.bookSize = bookSize;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getPathHash() {
        return pathHash;
    }

    public void setPathHash(String pathHash) {
        this.pathHash = pathHash;
    }

    /**
     * Separate from BookProgress's type, which clear resets to 0; clear leaves this one as it was.
     */
    public int getBookType() {
        return bookType;
    }

    public void setBookType(int bookType) {
        this.bookType = bookType;
    }

    public int getReadType() {
        return readType;
    }

    public void setReadType(int readType) {
        this.readType = readType;
    }

    /**
     * An int kept apart from BookProgress's float percent; setting one leaves the other unchanged.
     */
    public int getReadPercent() {
        return readPercent;
    }

    public void setReadPercent(int readPercent) {
        this.readPercent = readPercent;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public int getChapterNumber() {
        return chapterNumber;
    }

    public void setChapterNumber(int chapterNumber) {
        this.chapterNumber = chapterNumber;
    }

    public int getChapterPosition() {
        return chapterPosition;
    }

    public void setChapterPosition(int chapterPosition) {
        this.chapterPosition = chapterPosition;
    }

    public long getReadTime() {
        return readTime;
    }

    public void setReadTime(long readTime) {
        this.readTime = readTime;
    }

    public long getMarkTime() {
        return markTime;
    }

    public void setMarkTime(long markTime) {
        this.markTime = markTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
