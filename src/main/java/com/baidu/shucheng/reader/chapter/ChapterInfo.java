package com.baidu.shucheng.reader.chapter;

import book.reader.engine.text.io.TextReader;

import com.baidu.shucheng.reader.BookType;

/**
 * One chapter of a book. The page sources open the reader they get and release it later.
 */
public interface ChapterInfo {

    int getIndex();

    boolean isAvailable();

    BookType getType();

    TextReader openReader();

    String getCacheName();

    String getPath();

    String getChapterName();

    void setChapterName(String chapterName);

    /** Where the chapter's text is fetched from (its file for a local chapter). */
    default String getChapterUrl() {
        return getPath();
    }

    default String getChapterTitle() {
        return getChapterName();
    }

}
