/*
 * Describes a chapter stored as a file at a given path and hands out readers over that file. The
 * cache name comes from the path and the default chapter name from the cache name, both once at
 * construction. After that, only the name can change.
 */
package com.baidu.shucheng.reader.chapter;

import android.text.TextUtils;

import com.baidu.shucheng.reader.BookInformation;
import com.baidu.shucheng.reader.BookType;
import com.baidu.shucheng91.util.file.FileNameUtil;

import book.reader.engine.text.io.FileTextReader;
import book.reader.engine.text.io.TextReader;

import java.io.File;

public class LocalChapter implements ChapterInfo{

    private int index;
    private String chapterName;
    private String path;
    private String cacheName;

    public LocalChapter(BookInformation book, int index, String path) {
        this.index = index;
        this.path = path;
        // The cache name must be set first, because the default chapter name is derived from it.
        cacheName = FileNameUtil.toCacheName(path);
        chapterName = FileNameUtil.toChapterName(cacheName);
    }

    public LocalChapter(BookInformation book, int index, String path, String chapterName) {
        this(book, index, path);
        // Replaces the derived name with the given one, which may be null, as PaidChapter passes.
        this.chapterName = chapterName;
    }

    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public boolean isAvailable() {
        // False for a null or empty path, without touching the file system.
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    @Override
    public BookType getType() {
        return BookType.TEXT;
    }

    @Override
    public TextReader openReader() {
        // Each call returns a new reader at offset zero that is not yet open; callers such as
        // ChapterPageSource.load open and seek it.
        return new FileTextReader(path, 0L);
    }

    @Override
    public String getCacheName() {
        return cacheName;
    }

    @Override
    public String getPath() {
        return path;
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
