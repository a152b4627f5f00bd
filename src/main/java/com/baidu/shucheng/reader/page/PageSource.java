/*
 * Navigation contract the reader pages through: move between chapters, check bounds, get the
 * current chapter's reader and details, then release.
 */
package com.baidu.shucheng.reader.page;

import book.reader.engine.text.io.TextReader;

import com.baidu.shucheng.reader.chapter.ChapterInfo;

public interface PageSource {

    boolean moveNext();

    boolean hasNext();

    boolean hasPrevious();

    boolean movePrevious();

    String getChapterName();

    TextReader getReader();

    int getChapterNumber();

    ChapterInfo getChapter();

    int getChapterCount();

    void release();

}
