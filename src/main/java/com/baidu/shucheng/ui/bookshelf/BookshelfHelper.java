package com.baidu.shucheng.ui.bookshelf;

import com.baidu.netprotocol.NdlFile;

/** Shelf records kept for books that are not fetched yet. */
public class BookshelfHelper {

    /** Records the online book on the shelf under its entry's path; no file is written. */
    public static void addBook(String bookId, String bookName) {
        NdlFile ndlFile = new NdlFile();
        ndlFile.setBookId(bookId);
        ndlFile.setBookName(bookName);
        BookshelfItem.Builder builder = new BookshelfItem.Builder(ndlFile.getAbsolutePath());
        builder.setBookId(bookId);
        builder.setBookName(bookName);
        builder.setNetBook(true);
        BookshelfManager.addBook(builder.build());
    }
}
