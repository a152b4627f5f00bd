package com.baidu.shucheng91.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Writes a book's chapter starts into the chapter table the reader reads (favorite.db, book_chapter:
 * path, chapter name, byte offset; see common.data.FavoriteListItem), one book at a time between
 * beginBook and endBook, and keeps each book's import state (book_chapter_state).
 */
public class ChapterInfoDao {
    private SQLiteDatabase db;

    public void open(Context context) {
        db = new SQLiteOpenHelper(context.getApplicationContext(), "favorite.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        db.execSQL("CREATE TABLE IF NOT EXISTS book_chapter (path TEXT, name TEXT, offset INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS book_chapter_state (path TEXT PRIMARY KEY, name TEXT, state INTEGER)");
    }

    /** Starts the book's chapters anew: its old rows go, the new ones come in one transaction. */
    public void beginBook(String path) {
        db.beginTransaction();
        db.delete("book_chapter", "path = ?", new String[] {path});
    }

    /** One chapter start; the percent and the extra fields are not kept by the chapter table. */
    public void addChapter(String path, String name, long offset, int index, String url, int percent) {
        ContentValues row = new ContentValues();
        row.put("path", path);
        row.put("name", name);
        row.put("offset", offset);
        db.insert("book_chapter", null, row);
    }

    public void endBook(String path) {
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /** Keeps the book's state (2: chapters imported) and, when given, its name. */
    public void updateBook(String path, String name, int state) {
        ContentValues row = new ContentValues();
        row.put("path", path);
        if (name != null) {
            row.put("name", name);
        }
        row.put("state", state);
        if (name == null && db.update("book_chapter_state", row, "path = ?", new String[] {path}) > 0) {
            return;
        }
        db.insertWithOnConflict("book_chapter_state", null, row, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void close() {
        if (db != null) {
            if (db.inTransaction()) {
                db.endTransaction();
            }
            db.close();
            db = null;
        }
    }
}
