package com.baidu.shucheng91.bookread.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.baidu.pandareader.engine.model.BookHistoryItem;
import com.baidu.shucheng91.ApplicationInit;

/**
 * The reading history: one row per book read (path, book id, name, chapter, place, time, type and
 * read percent). Column 1 is the path, column 8 the percent read.
 */
public class ReadHistoryDb {
    private static final String TABLE = "read_history";
    private static final String[] COLUMNS = {"_id", "path", "book_id", "name", "chapter_index", "offset", "read_time",
            "type", "progress", "page_offset"};
    private SQLiteDatabase db;

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, "read_history.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, path TEXT UNIQUE,"
                    + " book_id TEXT, name TEXT, chapter_index INTEGER DEFAULT 0, offset INTEGER DEFAULT 0,"
                    + " read_time INTEGER DEFAULT 0, type INTEGER DEFAULT 0, progress INTEGER DEFAULT 0, page_offset INTEGER DEFAULT 0)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            onCreate(db);
        }
    }

    public void open() {
        db = new Helper(ApplicationInit.baseContext).getWritableDatabase();
    }

    /** Every book read, the latest first. */
    public Cursor queryAll() {
        return db.query(TABLE, COLUMNS, null, null, null, null, "read_time DESC");
    }

    /**
     * The history in the column order of the history page (22 columns, the oldest first): 0 path,
     * 2 and 5 time read, 3 percent, 4 type, 9 chapter index, 13 book id, 15 and 19 offset; the
     * columns this table does not keep (size, chapter name, author, site, cid ...) are null.
     * The flag (false on the history page) selects nothing here: every row is returned.
     */
    public Cursor query(boolean flag) {
        return db.rawQuery("SELECT path, NULL, read_time, progress, type, read_time, NULL, NULL, NULL, chapter_index,"
                + " NULL, NULL, NULL, book_id, NULL, offset, NULL, NULL, NULL, offset, NULL, NULL FROM " + TABLE
                + " ORDER BY read_time ASC", null);
    }

    /** The book's row (by book id or path) in the column order of query(boolean). */
    public Cursor queryBook(String key) {
        return db.rawQuery("SELECT path, NULL, read_time, progress, type, read_time, NULL, NULL, NULL, chapter_index,"
                + " NULL, NULL, NULL, book_id, NULL, offset, NULL, NULL, NULL, offset, NULL, NULL FROM " + TABLE
                + " WHERE book_id = ? OR path = ?", new String[] {key, key});
    }

    /** Records the book as read now (replacing an earlier record at the same path). */
    public void save(String path, String bookId, String name, int type) {
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("path", path);
        values.put("book_id", bookId);
        values.put("name", name);
        values.put("type", type);
        values.put("read_time", System.currentTimeMillis());
        db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The history in the order of a history backup (history.xml): 0 path, 1 content snapshot (not
     * kept: null), 2 byte offset, 3 chapter index, 4 book id, 5 time read, 6 times read (not kept: 0),
     * 7 percent, 8 chapter name (not kept: ""); the latest first.
     */
    public Cursor queryForBackup() {
        return db.rawQuery("SELECT path, NULL, offset, chapter_index, book_id, read_time, 0, progress, '' FROM " + TABLE
                + " ORDER BY read_time DESC", null);
    }

    /** Puts a restored book back (its row at that path is replaced). */
    public void add(BookHistoryItem item) {
        ContentValues row = new ContentValues();
        row.put("path", item.getBookName());
        row.put("chapter_index", item.getSectOffset());
        row.put("offset", item.getMarkExcursion());
        row.put("read_time", item.getLastReadTime());
        row.put("progress", item.getPercent());
        db.insertWithOnConflict(TABLE, null, row, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Records where the book is read (the reader, when it stops): its chapter, the offset of the
     * page's first line (its paragraph's, and pageOffset: the character in it) and the percent read,
     * replacing the earlier record at the same path.
     */
    public void saveProgress(String path, String bookId, String name, int type, int chapterIndex, long offset, int pageOffset, int percent) {
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("path", path);
        values.put("book_id", bookId);
        values.put("name", name);
        values.put("type", type);
        values.put("chapter_index", chapterIndex);
        values.put("offset", offset);
        values.put("page_offset", pageOffset);
        values.put("progress", percent);
        values.put("read_time", System.currentTimeMillis());
        db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The record of the book at this path (columns as queryAll), or an empty cursor. */
    public Cursor queryByPath(String path) {
        return db.query(TABLE, COLUMNS, "path = ?", new String[] {path}, null, null, null);
    }

    /** Removes the record of the book with this id, or at this path. */
    public void delete(String key) {
        db.delete(TABLE, "book_id = ? OR path = ?", new String[] {key, key});
    }

    public void deleteAll() {
        db.delete(TABLE, null, null);
    }

    public boolean isOpen() {
        return db != null && db.isOpen();
    }

    public void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    public void close() {
        if (db != null) {
            db.close();
            db = null;
        }
    }

    /** Brings the history of an older version to the current table. */
    public static void upgrade() {
        ReadHistoryDb history = new ReadHistoryDb();
        history.open();
        history.close();
    }
}
