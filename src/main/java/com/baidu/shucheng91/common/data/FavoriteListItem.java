package com.baidu.shucheng91.common.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The reading history's book data, kept by book path. The shelf hands one to BookNames.moveFile
 * when it moves books; the favorite part adds its members. The reader reads a TXT book's chapter
 * starts from its chapter table (path, chapter name, byte offset).
 */
public class FavoriteListItem {
    static final String DB_NAME = "favorite.db";
    static final String TABLE_CHAPTER = "book_chapter";

    private SQLiteOpenHelper helper;

    public void attach(Context context) {
        open(context);
    }

    public void open(Context context) {
        if (helper != null) {
            return;
        }
        helper = new SQLiteOpenHelper(context.getApplicationContext(), DB_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_CHAPTER
                        + " (path TEXT, name TEXT, offset INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /** The chapters of the book at path (all, or the one named), by offset: path, name, offset. */
    public Cursor query(String path, String chapterName) {
        SQLiteDatabase db = helper.getReadableDatabase();
        if (chapterName == null) {
            return db.query(TABLE_CHAPTER, new String[]{"path", "name", "offset"}, "path = ?",
                    new String[]{path}, null, null, "offset");
        }
        return db.query(TABLE_CHAPTER, new String[]{"path", "name", "offset"}, "path = ? AND name = ?",
                new String[]{path, chapterName}, null, null, "offset");
    }

    /** Whether the book at path has chapter rows. */
    public boolean contains(String path) {
        Cursor cursor = query(path, null);
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    public void close() {
        if (helper != null) {
            helper.close();
            helper = null;
        }
    }
}
