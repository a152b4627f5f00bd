package com.baidu.shucheng91.zone.novelzone;

/**
 * The chapter list of an online book: where the list comes from, the book, and the chapter to
 * show first.
 */
public class ChapterInfo {

    private final String bookId;
    private final String chaptersUrl;
    private final String siteId;
    private final String bookName;
    private int chapterIndex;

    private ChapterInfo(String bookId, String chaptersUrl, String siteId, String bookName) {
        this.bookId = bookId;
        this.chaptersUrl = chaptersUrl;
        this.siteId = siteId;
        this.bookName = bookName;
    }

    public static ChapterInfo create(String bookId, String chaptersUrl, String siteId, String bookName) {
        return new ChapterInfo(bookId, chaptersUrl, siteId, bookName);
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public String getChaptersUrl() {
        return chaptersUrl;
    }

    public String getBookName() {
        return bookName;
    }

    /** = getBookName. */
    public String getName() {
        return bookName;
    }
}
