/*
 * Pages through a book one chapter at a time, keeping one open reader for the current chapter.
 * load closes the old reader, fetches the chapter from BookInformation by index, then opens and
 * seeks a new reader. moveNext and movePrevious reload the neighbour at offset zero, staying
 * within 0..chapterCount-1. A failed load leaves the reader null, and getReader retries it later.
 * Subclasses reuse load and getCurrentIndex to choose their own neighbours.
 */
package com.baidu.shucheng.reader.page;

import android.os.Looper;
import android.text.TextUtils;

import com.baidu.shucheng.reader.BookInformation;
import com.baidu.shucheng.reader.chapter.ChapterInfo;

import book.reader.engine.text.io.TextReader;

import java.io.IOException;

public class ChapterPageSource implements PageSource {

    private BookInformation information;
    private ChapterInfo chapter;

    private int currentIndex;
    private int chapterCount;
    private TextReader reader;

    public ChapterPageSource(BookInformation information, int chapterCount, int currentIndex, long offset) {
        this.information = information;
        this.chapterCount = chapterCount;
        load(currentIndex, offset);
    }

    private void closeReader() {
        if (reader != null) {
            reader.release();
            reader = null;
        }
    }

    protected void load(int currentIndex, long offset) {
        // The index is recorded even when the chapter turns out missing, so navigation and retries
        // still work from it.
        this.currentIndex = currentIndex;

        closeReader();
        chapter = information.getChapter(currentIndex);
        if (chapter == null) {
            return;
        }
        if (TextUtils.isEmpty(chapter.getPath())) {
            return;
        }
        reader = chapter.openReader();
        try {
            // A failed open or seek is logged and the reader dropped, so callers see null rather
            // than a half-open reader.
            reader.open();
            reader.seek(offset, true);
        } catch (IOException e) {
            e.printStackTrace();
            closeReader();
        }
    }

    @Override
    public boolean moveNext() {
        if (hasNext()) {
            load(currentIndex + 1, 0);
            return true;
        }
        return false;
    }

    @Override
    public boolean hasNext() {
        // With chapterCount 0 or 1 this is false, since currentIndex < chapterCount - 1 fails.
        return currentIndex < chapterCount - 1;
    }

    @Override
    public boolean hasPrevious() {
        return currentIndex > 0;
    }

    @Override
    public boolean movePrevious() {
        if (hasPrevious()) {
            load(currentIndex - 1, 0);
            return true;
        }
        return false;
    }

    @Override
    public String getChapterName() {
        if (chapter == null) {
            return null;
        }
        return chapter.getChapterName();
    }

    @Override
    public TextReader getReader() {
        // Reloads from the chapter start, and only off the main thread, so opening the file never
        // blocks the main looper.
        if (reader == null && Looper.myLooper() != Looper.getMainLooper()) {
            // retry open chapter
            load(currentIndex, 0);
        }
        return reader;
    }

    @Override
    public int getChapterNumber() {
        if (chapter == null) {
            return 0;
        }
        return chapter.getIndex();
    }

    @Override
    public ChapterInfo getChapter() {
        return chapter;
    }

    @Override
    public int getChapterCount() {
        return chapterCount;
    }

    protected int getCurrentIndex() {
        return currentIndex;
    }

    protected BookInformation getInformation() {
        return information;
    }

    @Override
    public void release() {
        closeReader();
    }
}
