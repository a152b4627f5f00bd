/*
 * Stores book-file appraisals in a private SQLite database keyed by path and size, so a file whose
 * size changes gets a separate row. open() must run before insert or query, since both use the db
 * field, which is null until then. close() releases it.
 */
package com.nd.android.pandareader.bookread.text;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Keeps the appraisals of local book files, one per file path and size.
 */
public class BookInfoDatabase {
    private static final String DB_NAME = "BookInfoDB";
    private static final String TABLE = "book_info";

    private final Context context;
    private SQLiteDatabase db;

    public BookInfoDatabase(Context context) {
        this.context = context;
    }

    public void open() {
        db = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        // "if not exists" makes open() safe to call on a database that already holds the table.
        db.execSQL("create table if not exists " + TABLE + " (path text, size integer, book_id text, book_name text,"
                + " res_type integer, appraised_time integer, primary key (path, size))");
    }

    public void insert(BookInfoRecord record) {
        ContentValues values = new ContentValues();
        values.put("path", record.filePath);
        values.put("size", record.fileSize);
        values.put("book_id", record.bookId);
        values.put("book_name", record.bookName);
        values.put("res_type", record.resType);
        values.put("appraised_time", record.appraisedTime);
        // A second insert for the same path and size replaces the earlier row, keeping one record
        // per file.
        db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The appraisal of the file of this path and size, or null. */
    public BookInfoRecord query(String path, long size) {
        Cursor c = db.query(TABLE, new String[] {"book_id", "book_name", "res_type", "appraised_time"},
                "path = ? and size = ?", new String[] {path, String.valueOf(size)}, null, null, null);
        try {
            // Column indices follow the projection order above; only the first matching row is
            // read.
            return c.moveToFirst() ? new BookInfoRecord(path, size, c.getString(0), c.getString(1), c.getInt(2), c.getLong(3)) : null;
        } finally {
            // The cursor is closed even when reading a column throws.
            c.close();
        }
    }

    public void close() {
        // Safe to call before open() or a second time, since a null or already closed database is
        // skipped.
        if (db != null && db.isOpen()) {
            db.close();
        }
    }
}
