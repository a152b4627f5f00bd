package com.baidu.pandareader.engine.txt.contentinfo;

import android.content.Context;

import book.reader.engine.text.io.TextReader;

import com.baidu.shucheng.reader.BookType;
import com.baidu.shucheng.reader.chapter.ChapterInfo;

/**
 * A request to a text source for a chapter's content info, by chapter id (online books) or by
 * index (-1: the source's current chapter). It names no file of its own.
 */
public class ContentInfoRequest implements ChapterInfo {
    private final Context context;
    private String chapterId;
    private int index = -1;
    private String chapterName;

    public ContentInfoRequest(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public BookType getType() {
        return null;
    }

    @Override
    public TextReader openReader() {
        return null;
    }

    @Override
    public String getCacheName() {
        return chapterId;
    }

    @Override
    public String getPath() {
        return null;
    }

    @Override
    public String getChapterName() {
        return chapterName;
    }

    @Override
    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }
}
