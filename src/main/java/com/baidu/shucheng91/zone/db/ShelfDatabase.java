/*
 * Stores marked links as a single-column href table in style_shelf.db. open must be called before
 * remove or contains, which return false while db is null. close also clears db, so later calls
 * return false again until open runs.
 */
package com.baidu.shucheng91.zone.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The links of recommended items marked as new for the reader (one table of hrefs).
 */
public class ShelfDatabase extends SQLiteOpenHelper {
    private static final String NAME = "style_shelf.db";
    private static final String TABLE = "shelf";

    private SQLiteDatabase db;

    public ShelfDatabase(Context context) {
        super(context, NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Because href is the primary key, each link is stored at most once.
        db.execSQL("CREATE TABLE " + TABLE + " (href TEXT PRIMARY KEY)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void open() {
        db = getWritableDatabase();
    }

    /** True when the link was marked (the mark is gone now). */
    public boolean remove(String href) {
        // A positive delete count means the link was marked before.
        return db != null && db.delete(TABLE, "href = ?", new String[] {href}) > 0;
    }

    public boolean contains(String href) {
        if (db == null) {
            return false;
        }
        Cursor cursor = db.query(TABLE, new String[] {"href"}, "href = ?", new String[] {href}, null, null, null);
        try {
            // moveToFirst is true only when a row matches; finally closes the cursor even if this
            // throws.
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    @Override
    public synchronized void close() {
        super.close();
        db = null;
    }
}
