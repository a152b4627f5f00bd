package com.baidu.shucheng.ui.bookshelf;

import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.util.StatHelper;

/** Records where a book the shelf leads to was opened from (its id and the source code). */
public class BookshelfTracker {

    public static void record(String bookId, String source) {
        StatHelper.onEvent(ApplicationInit.baseContext, "bookshelfTrack", bookId, source);
    }
}
