package com.baidu.shucheng91.common.data;

import android.content.ContentValues;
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
    static final String TABLE_AUTO_BUY = "book_auto_buy";
    static final String CREATE_AUTO_BUY = "CREATE TABLE IF NOT EXISTS " + TABLE_AUTO_BUY
            + " (book_id TEXT PRIMARY KEY, auto_buy INTEGER)";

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

    /** Keeps whether the book's next chapters are bought on their own (auto-buy). */
    public void saveAutoBuy(String bookId, boolean autoBuy) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL(CREATE_AUTO_BUY);
        ContentValues values = new ContentValues();
        values.put("book_id", bookId);
        values.put("auto_buy", autoBuy ? 1 : 0);
        db.insertWithOnConflict(TABLE_AUTO_BUY, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Whether auto-buy is on for the book (off when never set). */
    public static boolean queryAutoBuy(Context context, String bookId) {
        FavoriteListItem item = new FavoriteListItem();
        item.open(context);
        try {
            SQLiteDatabase db = item.helper.getWritableDatabase();
            db.execSQL(CREATE_AUTO_BUY);
            Cursor cursor = db.query(TABLE_AUTO_BUY, new String[]{"auto_buy"}, "book_id = ?",
                    new String[]{bookId}, null, null, null);
            try {
                return cursor.moveToFirst() && cursor.getInt(0) == 1;
            } finally {
                cursor.close();
            }
        } finally {
            item.close();
        }
    }

    public void close() {
        if (helper != null) {
            helper.close();
            helper = null;
        }
    }
}
