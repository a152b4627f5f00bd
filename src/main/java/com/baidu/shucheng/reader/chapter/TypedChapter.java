/*
 * A local file chapter whose type is fixed by the caller instead of always text, so TextPageSource
 * can skip it.
 */
package com.baidu.shucheng.reader.chapter;

import com.baidu.shucheng.reader.BookInformation;
import com.baidu.shucheng.reader.BookType;

public class TypedChapter extends LocalChapter {

    private BookType type;

    public TypedChapter(BookInformation book, int index, String path, BookType type) {
        super(book, index, path);
        this.type = type;
    }

    @Override
    public BookType getType() {
        return type;
    }
}
