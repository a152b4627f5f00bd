package com.baidu.shucheng.ui.bookshelf;

import com.baidu.netprotocol.NdlFile;
import com.baidu.shucheng.ui.bookshelf.db.BookFileRecord;
import com.baidu.shucheng.ui.bookshelf.db.ShelfBook;
import com.baidu.shucheng91.bookshelf.BookShelfDao;

import java.util.ArrayList;
import java.util.List;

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

    /** Tells a showing shelf to reload its records (books may have reached it from elsewhere). */
    public static void refresh() {
        android.os.Handler handler = BookshelfManager.getInstance().getHandler();
        if (handler != null) {
            handler.sendEmptyMessage(BookshelfManager.MSG_REFRESH);
        }
    }

    /** Takes the book at path off the shelf (its entry file and record); the callback may be null. */
    public static void deleteBook(String path, BookshelfManager.DeleteCallback callback) {
        if (path == null) {
            return;
        }
        BookshelfManager.deleteBook(com.baidu.shucheng91.ApplicationInit.baseContext, new java.io.File(path), callback);
    }

    /** The shelf record of the book at path takes the name; a showing shelf refreshes. */
    public static void updateBookInfo(String path, String name) {
        if (path == null || name == null) {
            return;
        }
        BookShelfDao.setName(new java.io.File(path).getAbsolutePath(), name);
        refresh();
    }

    /** The shelf record of the book at path takes the book id and counts as opened. */
    public static void updateBookRecord(String path, String bookId) {
        if (path == null) {
            return;
        }
        String absolute = new java.io.File(path).getAbsolutePath();
        if (bookId != null) {
            BookShelfDao.setBookId(absolute, bookId);
        }
        BookShelfDao.markOpened(absolute);
    }

    /** The books recorded on the shelf (read from its database; call off the main thread). */
    public static List<ShelfBook> getShelfBooks() {
        List<ShelfBook> books = new ArrayList<>();
        for (BookFileRecord record : BookShelfDao.getAllFileRecords()) {
            books.add(new ShelfBook(record.getFilePath(), record.getBookId(), BookShelfDao.getName(record.getPath())));
        }
        return books;
    }
}
