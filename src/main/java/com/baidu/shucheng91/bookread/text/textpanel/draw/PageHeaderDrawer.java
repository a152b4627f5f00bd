package com.baidu.shucheng91.bookread.text.textpanel.draw;

import com.baidu.shucheng.reader.chapter.ChapterInfo;

/** What the page header row shows: the book's name and the chapter being read. */
public class PageHeaderDrawer {
    private static String bookName;
    private static ChapterInfo chapterInfo;

    public static synchronized void setBookName(String name) {
        bookName = name;
    }

    public static synchronized String getBookName() {
        return bookName;
    }

    public static synchronized void setChapterInfo(ChapterInfo info) {
        chapterInfo = info;
    }

    /** The chapter's name for the header (empty before a chapter is known). */
    public static synchronized String getChapterName() {
        return chapterInfo == null || chapterInfo.getChapterName() == null ? "" : chapterInfo.getChapterName();
    }
}
