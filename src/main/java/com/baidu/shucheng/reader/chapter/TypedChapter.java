package com.baidu.shucheng.reader.chapter;

import com.baidu.shucheng.reader.BookInformation;
import com.baidu.shucheng.reader.ChapterType;

/**
 * A file chapter whose type is given, so TextPageSource can skip it.
 */
public class TypedChapter extends LocalChapter {

    private ChapterType type;

    public TypedChapter(BookInformation book, int index, String path, ChapterType type) {
        super(book, index, path);
        this.type = type;
    }

    @Override
    public ChapterType getType() {
        return type;
    }
}
