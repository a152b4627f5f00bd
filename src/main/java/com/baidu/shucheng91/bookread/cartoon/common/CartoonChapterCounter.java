package com.baidu.shucheng91.bookread.cartoon.common;

import com.baidu.shucheng.ui.bookshelf.BookshelfConfig;

import java.io.File;

/** The chapters of a comic downloaded to the device (one folder per chapter). */
public class CartoonChapterCounter {

    /** The count of the comic's chapter folders under the downloads folder; -1 when it has none. */
    public int getChapterCount(String bookName, String bookId) {
        File dir = new File(BookshelfConfig.DOWNLOAD_PATH, bookId == null ? String.valueOf(bookName) : bookId);
        File[] chapters = dir.listFiles(File::isDirectory);
        return chapters == null ? -1 : chapters.length;
    }
}
