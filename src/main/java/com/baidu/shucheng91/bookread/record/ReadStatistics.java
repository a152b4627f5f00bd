package com.baidu.shucheng91.bookread.record;

import com.baidu.shucheng91.bookread.data.ReadHistoryDb;

/**
 * Records that a book, comic or magazine was opened from a link: a row of the reading history (the
 * link is its path). The flags are kept as the callers pass them (false for both so far).
 */
public class ReadStatistics {
    /** History types of the book kinds: 0 a book; a comic or a magazine gives its own (11, 6). */
    public static final int TYPE_BOOK = 0;

    public static void record(boolean local, String bookId, String siteUrl, String bookName, String url, boolean shelf) {
        save(url, bookId, bookName, TYPE_BOOK);
    }

    public static void record(boolean local, String bookId, String siteUrl, int type, String url, boolean shelf) {
        save(url, bookId, null, type);
    }

    static void save(String url, String bookId, String name, int type) {
        if (url == null || url.isEmpty()) {
            return;
        }
        ReadHistoryDb history = new ReadHistoryDb();
        try {
            history.open();
            history.save(url, bookId, name, type);
        } finally {
            history.close();
        }
    }
}
