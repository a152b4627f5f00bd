package com.baidu.shucheng91.favorite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.baidu.pandareader.engine.bean.BookMarkData;
import com.baidu.shucheng91.ApplicationInit;

import java.util.ArrayList;

/**
 * The bookmarks (bookmark.db, table bookmark), kept by book: the book's name is its file path
 * (the reader's filePath), with its book id and, for an online book, its address. The shelf hands
 * one to BookNames.moveFile when it moves books.
 */
public class BookMarkDao {
    private static final String TABLE = "bookmark";
    /** The marks of a book (path, or id) in a chapter between two places, both included. */
    private static final String PAGE_MARKS = "(book_name = ? OR (book_id = ? AND book_id <> '')) AND chapter_index = ?"
            + " AND location >= ? AND location <= ?";
    private static final String[] COLUMNS = {"book_name", "book_id", "url", "summary", "chapter_name", "chapter_index",
            "location", "offset", "end_location", "progress", "time"};
    private SQLiteDatabase db;

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, "bookmark.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, book_name TEXT,"
                    + " book_id TEXT, url TEXT, summary TEXT, chapter_name TEXT, chapter_index INTEGER DEFAULT 0,"
                    + " location INTEGER DEFAULT 0, offset INTEGER DEFAULT 0, end_location INTEGER DEFAULT 0,"
                    + " end_offset INTEGER DEFAULT 0, progress INTEGER DEFAULT 0, end_progress INTEGER DEFAULT 0,"
                    + " time INTEGER DEFAULT 0)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            onCreate(db);
        }
    }

    public void open() {
        db = new Helper(ApplicationInit.baseContext).getWritableDatabase();
    }

    public boolean isOpen() {
        return db != null && db.isOpen();
    }

    public void close() {
        if (db != null) {
            db.close();
            db = null;
        }
    }

    public void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * The reader's bookmark of the page shown: from the first line's place to the second's; whether
     * it was stored.
     */
    public boolean insertBookmark(String path, String bookId, String url, int chapterIndex, String chapterName,
            long firstPosition, int firstOffset, long secondPosition, int secondOffset, int firstProgress,
            int secondProgress) {
        ContentValues row = new ContentValues();
        row.put("book_name", path);
        row.put("book_id", bookId);
        row.put("url", url);
        row.put("chapter_name", chapterName);
        row.put("chapter_index", chapterIndex);
        row.put("location", firstPosition);
        row.put("offset", firstOffset);
        row.put("end_location", secondPosition);
        row.put("end_offset", secondOffset);
        row.put("progress", firstProgress);
        row.put("end_progress", secondProgress);
        row.put("time", System.currentTimeMillis());
        return db.insert(TABLE, null, row) != -1;
    }

    /** A bookmark with a summary, from the favourites screen; whether it was stored. */
    public boolean saveBookMark(String bookName, String summary, String bookPath, String chapterName, int chapterIndex,
            int progress, int offset) {
        ContentValues row = new ContentValues();
        row.put("book_name", bookName != null ? bookName : bookPath);
        row.put("summary", summary);
        row.put("chapter_name", chapterName);
        row.put("chapter_index", chapterIndex);
        row.put("location", offset);
        row.put("offset", offset);
        row.put("progress", progress);
        row.put("time", System.currentTimeMillis());
        return db.insert(TABLE, null, row) != -1;
    }

    /**
     * The marks of the book in the chapter whose place lies on the page shown (from startPosition
     * to endPosition, both included).
     */
    public Cursor queryBookMark(String path, String bookId, String url, int chapterIndex, String chapterName,
            long startPosition, int index, long endPosition, int charSize, int startPage, int endPage) {
        return db.query(TABLE, COLUMNS, PAGE_MARKS, new String[] {String.valueOf(path), String.valueOf(bookId),
                String.valueOf(chapterIndex), String.valueOf(startPosition), String.valueOf(endPosition)},
                null, null, null);
    }

    /**
     * The marks of one book (by name or, when given, book id; an address narrows them to that
     * online book), in reading order.
     */
    public ArrayList<BookMarkData> query(String bookName, String bookId, String url) {
        StringBuilder where = new StringBuilder("(book_name = ?");
        ArrayList<String> args = new ArrayList<>();
        args.add(String.valueOf(bookName));
        if (bookId != null && bookId.length() > 0) {
            where.append(" OR book_id = ?");
            args.add(bookId);
        }
        where.append(")");
        if (url != null) {
            where.append(" AND url = ?");
            args.add(url);
        }
        return read(db.query(TABLE, COLUMNS, where.toString(), args.toArray(new String[0]), null, null,
                "chapter_index ASC, location ASC"));
    }

    /** The books that have bookmarks, one row each (its latest mark, with the count), newest first. */
    public ArrayList<BookMarkData> queryBooks() {
        Cursor cursor = db.rawQuery("SELECT book_name, book_id, url, summary, chapter_name, chapter_index, location,"
                + " offset, end_location, progress, MAX(time), COUNT(*) FROM " + TABLE
                + " GROUP BY book_name, book_id ORDER BY MAX(time) DESC", null);
        ArrayList<BookMarkData> books = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                BookMarkData book = toData(cursor);
                book.setCount(cursor.getInt(11));
                books.add(book);
            }
        } finally {
            closeCursor(cursor);
        }
        return books;
    }

    /** The marks of the book with this name (or book id), as rows of the bookmark columns. */
    public Cursor query(String bookName) {
        return db.query(TABLE, COLUMNS, "book_name = ? OR book_id = ?", new String[] {String.valueOf(bookName),
                String.valueOf(bookName)}, null, null, "chapter_index ASC, location ASC");
    }

    /** Whether a mark may be added: the book has none in that chapter yet. */
    public boolean canAdd(String bookName, int chapterIndex) {
        Cursor cursor = db.query(TABLE, new String[] {"_id"}, "book_name = ? AND chapter_index = ?",
                new String[] {String.valueOf(bookName), String.valueOf(chapterIndex)}, null, null, null);
        try {
            return cursor.getCount() == 0;
        } finally {
            closeCursor(cursor);
        }
    }

    /** Stores the mark as it is (an online reader's page); whether it was stored. */
    public boolean insert(BookMarkData mark) {
        ContentValues row = new ContentValues();
        row.put("book_name", mark.getBookName());
        row.put("book_id", mark.getBookId());
        row.put("url", mark.getUrl());
        row.put("summary", mark.getSummary());
        row.put("chapter_name", mark.getChapterName());
        row.put("chapter_index", mark.getChapterIndex());
        row.put("location", mark.getLocation() != 0 ? mark.getLocation() : mark.getOffset());
        row.put("offset", mark.getOffset());
        row.put("progress", mark.getProgress());
        row.put("time", mark.getTime() != 0 ? mark.getTime() : System.currentTimeMillis());
        return db.insert(TABLE, null, row) != -1;
    }

    /** Removes every mark of the book (by name or book id). */
    public void delete(String bookName, String bookId) {
        db.delete(TABLE, "book_name = ? OR (book_id = ? AND book_id <> '')", new String[] {String.valueOf(bookName),
                String.valueOf(bookId)});
    }

    public void deleteBookMarks(String bookName, String bookId) {
        delete(bookName, bookId);
    }

    /**
     * Removes the marks of the book in the chapter whose place lies on the page shown (those
     * queryBookMark finds); whether there were any.
     */
    public boolean deleteBookMark(String path, String bookId, int chapterIndex, long startPosition, long endPosition) {
        return db.delete(TABLE, PAGE_MARKS, new String[] {String.valueOf(path), String.valueOf(bookId),
                String.valueOf(chapterIndex), String.valueOf(startPosition), String.valueOf(endPosition)}) > 0;
    }

    /** Removes the book's marks in that chapter (an online reader's page); whether there were any. */
    public boolean delete(String bookName, int chapterIndex) {
        return db.delete(TABLE, "book_name = ? AND chapter_index = ?", new String[] {String.valueOf(bookName),
                String.valueOf(chapterIndex)}) > 0;
    }

        public void deleteAll() {
        db.delete(TABLE, null, null);
    }

    private ArrayList<BookMarkData> read(Cursor cursor) {
        ArrayList<BookMarkData> marks = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                marks.add(toData(cursor));
            }
        } finally {
            closeCursor(cursor);
        }
        return marks;
    }

    private static BookMarkData toData(Cursor cursor) {
        BookMarkData mark = new BookMarkData();
        mark.setBookName(cursor.getString(0));
        mark.setBookPath(cursor.getString(0));
        mark.setBookId(cursor.getString(1));
        mark.setUrl(cursor.getString(2));
        mark.setSummary(cursor.getString(3));
        mark.setChapterName(cursor.getString(4));
        mark.setChapterIndex(cursor.getInt(5));
        mark.setLocation(cursor.getLong(6));
        mark.setPosition(cursor.getLong(6));
        mark.setOffset(cursor.getInt(7));
        mark.setEndLocation(cursor.getLong(8));
        mark.setProgress(cursor.getInt(9));
        mark.setTime(cursor.getLong(10));
        return mark;
    }
}
