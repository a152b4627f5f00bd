package com.baidu.pandareader.engine.txt.contentinfo;

import android.content.Context;

import lib.common.app.core.book.BookCache;

/**
 * What the reader opens: the book's names and paths and the chapter to show. The text panel
 * reads the text from getFilePath().
 */
public class ContentInfo {
    private final Context context;
    private int chapterIndex;
    private String bookName;
    private String bookPath;
    private String originalPath;
    private String filePath;
    private boolean available = true;
    private int chargeType;
    private String chapterName;
    private BookCache bookCache;
    private RecommendInfoLoader extraLoader;

    public ContentInfo(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getBookPath() {
        return bookPath;
    }

    public void setBookPath(String bookPath) {
        this.bookPath = bookPath;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /** The file the text comes from: the chapter file, else the book's own path. */
    public String getPath() {
        return filePath != null ? filePath : bookPath;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public int getChargeType() {
        return chargeType;
    }

    public void setChargeType(int chargeType) {
        this.chargeType = chargeType;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    /** The chapter the content stands for (the flag is the callers': the current one either way). */
    public com.baidu.shucheng.reader.chapter.ChapterInfo getCurrentChapter(boolean current) {
        return new com.baidu.shucheng.reader.chapter.LocalChapter(null, chapterIndex, getPath(), chapterName);
    }

    /** The chapter's title (its name). */
    public String getTitle() {
        return chapterName;
    }

    public String getName() {
        return chapterName;
    }

    public String getChapterFilePath() {
        return getPath();
    }

    /** A missing file makes the content unavailable. */
    public void setFileExists(boolean exists) {
        setAvailable(exists);
    }

    /** Readable: not a charged chapter that is unavailable (not bought). */
    public boolean isBought() {
        return chargeType != 0 || available;
    }

    /** The open file of the text (made on first use). */
    public BookCache getBookCache() {
        if (bookCache == null) {
            bookCache = new BookCache(getPath());
        }
        return bookCache;
    }

    public void setBookCache(BookCache bookCache) {
        this.bookCache = bookCache;
    }

    public void release() {
        bookCache = null;
    }

    public void onDestroy() {
        release();
    }

    /** The number of chapters the content is split into (0: not known; EPUB content knows it). */
    public int getChapterCount() {
        return 0;
    }

    /** The content's own reading progress on a 0..10000 scale (0: not known). */
    public int getProgressValue() {
        return 0;
    }

    /** Sets (enabled) or drops the loader of the pages' extra content. */
    public void setExtraLoader(RecommendInfoLoader loader, boolean enabled) {
        this.extraLoader = enabled ? loader : null;
    }

    public RecommendInfoLoader getExtraLoader() {
        return extraLoader;
    }
}
