package com.baidu.pandareader.engine.bean;

import java.io.File;

/**
 * One bookmark of a book (a row of the bookmark table, favorite.BookMarkDao), or on the favourites
 * screen one book that has bookmarks. The book's name is its file path (the table's key, as in the
 * history); the shown name is the file name without its extension.
 */
public class BookMarkData extends BookProgress {
    private static final long serialVersionUID = 1L;

    private String showName;
    private String summary;
    private String url;
    private String markPath;
    private long markOffset;
    private int markIndex;
    private long location;
    private long endLocation;
    private int progress;
    private int chapterId;
    private long time;
    private int count;
    private int sectionIndex;
    private int pageIndex;
    private int urlType;

    /** The name shown for the book: the given one, else the file name of the book's path. */
    public String getShowName() {
        if (showName != null) {
            return showName;
        }
        String name = getBookName();
        if (name == null) {
            return "";
        }
        name = new File(name).getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    /** The online book's address (key_primeval_url); null for a local book. */
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMarkPath() {
        return markPath;
    }

    public void setMarkPath(String markPath) {
        this.markPath = markPath;
    }

    public long getMarkOffset() {
        return markOffset;
    }

    public void setMarkOffset(long markOffset) {
        this.markOffset = markOffset;
    }

    public int getMarkIndex() {
        return markIndex;
    }

    public void setMarkIndex(int markIndex) {
        this.markIndex = markIndex;
    }

    /** Where the marked page starts in the book's file. */
    public long getLocation() {
        return location;
    }

    public void setLocation(long location) {
        this.location = location;
    }

    public long getEndLocation() {
        return endLocation;
    }

    public void setEndLocation(long endLocation) {
        this.endLocation = endLocation;
    }

    /** Percent of the book read at the mark. */
    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getChapterId() {
        return chapterId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /** On the favourites screen: how many bookmarks the book has. */
    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getSectionIndex() {
        return sectionIndex;
    }

    public void setSectionIndex(int sectionIndex) {
        this.sectionIndex = sectionIndex;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    /** The kind of online address: 0 readonline, 1 readcomic, 2 readbook, 3 readmag, -1 none. */
    public int getUrlType() {
        return urlType;
    }

    public void setUrlType(int urlType) {
        this.urlType = urlType;
    }
}
