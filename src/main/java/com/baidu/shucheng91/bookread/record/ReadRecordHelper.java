package com.baidu.shucheng91.bookread.record;

/** Records a book opened to be listened to, as ReadStatistics does for reading. */
public class ReadRecordHelper {

    public static void record(boolean local, String bookId, String bookName, String cover, String url, boolean shelf) {
        ReadStatistics.save(url, bookId, bookName, ReadStatistics.TYPE_BOOK);
    }
}
