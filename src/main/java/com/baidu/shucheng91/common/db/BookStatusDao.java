package com.baidu.shucheng91.common.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The purchase state of the books the user met: 1 when a book is bought whole, 0 (or no row)
 * otherwise. Kept in the app's database "book_status.db".
 */
public class BookStatusDao {

    private Helper helper;

    public void setContext(Context context) {
        helper = context != null ? new Helper(context.getApplicationContext()) : null;
    }

    /** The book's state; 0 for a book without a row. */
    public int getStatus(String bookId) {
        if (helper == null || bookId == null) {
            return 0;
        }
        Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT status FROM book_status WHERE bookid = ?",
                new String[] {bookId});
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    public void close() {
        if (helper != null) {
            helper.close();
        }
    }

    private static class Helper extends SQLiteOpenHelper {

        Helper(Context context) {
            super(context, "book_status.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE book_status (bookid TEXT PRIMARY KEY, status INTEGER NOT NULL DEFAULT 0)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
