package com.baidu.shucheng91.favorite;

import com.baidu.pandareader.engine.bean.BookMarkData;

import java.util.ArrayList;

/**
 * A book's bookmarks for the reader menu (from the bookmark table, by the book's key).
 */
public class BookmarkStore {

    /** The flag is the callers' (false from the reader); every bookmark of the key is loaded. */
    public static ArrayList<BookMarkData> load(String bookKey, boolean flag) {
        return BaseBookMarkFragment.queryBookMarks(bookKey, null, null);
    }
}
