/*
 * Carries one reading record of an online book as plain fields with getters and setters and no
 * logic; unset strings stay null and numbers zero. The subclass FavoriteRecord maps several
 * setters of its own onto these fields, so on a FavoriteRecord a field may be filled through a
 * method with another name.
 */
package com.baidu.pandareader.engine.bean;

/**
 * A reading record of an online book for FavoriteDao: its address, the link it was opened with, the
 * book id, the chapter/page reached and how far in (percent), and when.
 */
public class FavoriteBean {
    private String url;
    private String actionUrl;
    private String bookId;
    private String chapterName;
    private long offset;
    private int percent;
    private long time;
    private int chapterIndex;
    private int pageIndex;
    private int position;
    private int actionType;
    private int bookType;

    public String getUrl() {
        return url;
    }

    /**
     * FavoriteRecord overrides this to write actionUrl instead. On a FavoriteRecord the url field
     * is filled only through its setBookName, which calls this version directly via super.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public void setActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public long getOffset() {
        return offset;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public int getPercent() {
        return percent;
    }

    /**
     * FavoriteRecord's setProgress writes here. It is an int, unlike BookProgress's float percent.
     */
    public void setPercent(int percent) {
        this.percent = percent;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getPosition() {
        return position;
    }

    /**
     * FavoriteRecord's setSectionIndex writes here.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public int getBookType() {
        return bookType;
    }

    public void setBookType(int bookType) {
        this.bookType = bookType;
    }
}
