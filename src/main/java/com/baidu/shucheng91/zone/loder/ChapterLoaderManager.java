package com.baidu.shucheng91.zone.loder;

import java.util.HashMap;
import java.util.Map;

/** The chapter load that runs for each book now (one a book; the reader joins it when it comes back). */
public class ChapterLoaderManager {

    private static final Map<String, ChapterLoader> LOADERS = new HashMap<>();

    /** The book's running load, or null. */
    public static synchronized ChapterLoader get(String bookId) {
        return bookId == null ? null : LOADERS.get(bookId);
    }

    static synchronized void put(String bookId, ChapterLoader loader) {
        if (bookId != null) {
            LOADERS.put(bookId, loader);
        }
    }

    /** Forgets the book's load when it is still this one. */
    static synchronized void remove(String bookId, ChapterLoader loader) {
        if (bookId != null && LOADERS.get(bookId) == loader) {
            LOADERS.remove(bookId);
        }
    }
}
