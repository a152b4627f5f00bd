package com.baidu.pandareader.engine.layout.page;

/**
 * One laid-out page of a chapter: its chapter and its place in it.
 */
public class PageData {
    private final int chapterIndex;
    private final int pageIndex;

    public PageData(int chapterIndex, int pageIndex) {
        this.chapterIndex = chapterIndex;
        this.pageIndex = pageIndex;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public int getPageIndex() {
        return pageIndex;
    }
}
