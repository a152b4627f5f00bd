package com.baidu.shucheng91.bookread.ndb.data;

import android.content.Context;

import com.baidu.shucheng91.bookshelf.BookNames;

import java.io.File;

/** Drops the data kept for a book that leaves the reading history: its cached cover. */
public class BookDeleter {

    public static void delete(Context context, String path) {
        if (path == null || path.isEmpty()) {
            return;
        }
        File cover = new File(BookNames.getCachePath(path));
        if (cover.exists()) {
            cover.delete();
        }
    }
}
