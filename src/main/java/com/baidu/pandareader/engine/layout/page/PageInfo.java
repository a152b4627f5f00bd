package com.baidu.pandareader.engine.layout.page;

/**
 * Where a list of an online book's chapters stands: the page (from 1) of the list, its size, the
 * number of chapters and of pages, and the kind of source (0: the book service).
 */
public class PageInfo {
    private int pageIndex = 1;
    private int pageSize;
    private int totalCount;
    private int pageCount;
    private int sourceType;

    public PageInfo() {
    }

    public PageInfo(int pageIndex, int pageSize, int totalCount, int pageCount) {
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.totalCount = totalCount;
        this.pageCount = pageCount;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }
}
