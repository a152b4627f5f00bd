/*
 * Stores listening records and end-of-listen reports in a local SQLite database so they can be
 * read back in batches, oldest first, and deleted once handled. Every public method is static and
 * synchronized on the class, so one call at a time reaches the single database that db() opens
 * lazily. A caller inserts rows, queries up to a limit, sends them, then deletes exactly the rows
 * it read: records are matched by id and time, reports by the row key that insertReport or
 * queryReports stored on the object. The clean calls remove rows older than KEEP_MILLIS.
 */
package com.baidu.shucheng.ui.listen.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.baidu.shucheng91.ApplicationInit;

import java.util.ArrayList;
import java.util.List;

/**
 * The listening records and end-of-listen reports waiting for upload (listen.db). The clean calls
 * drop what is older than 30 days: the server no longer counts it.
 */
public class ListenDao {

    /**
     * 30 days is 2,592,000,000 ms; the 30L makes the product long, since in int it would pass
     * 2,147,483,647 and overflow.
     */
    static final long KEEP_MILLIS = 30L * 24 * 60 * 60 * 1000;

    private static Helper helper;

    /**
     * The helper is built on the first call, and getWritableDatabase then creates the file and
     * runs onCreate if the tables do not exist yet.
     */
    private static synchronized SQLiteDatabase db() {
        if (helper == null) {
            helper = new Helper(ApplicationInit.baseContext);
        }
        return helper.getWritableDatabase();
    }

    public static synchronized void insertRecord(ListenRecord record) {
        ContentValues values = new ContentValues();
        values.put("id", record.getId());
        values.put("book_id", record.getBookId());
        values.put("time", record.getTime());
        db().insert("record", null, values);
    }

    /** The oldest records, at most limit of them. */
    public static synchronized List<ListenRecord> queryRecords(int limit) {
        List<ListenRecord> list = new ArrayList<>();
        // Sorted by time ascending, so the oldest come first; the limit becomes the SQL LIMIT,
        // where 0 returns no rows.
        try (Cursor cursor = db().query("record", new String[] {"id", "book_id", "time"}, null, null,
                null, null, "time", String.valueOf(limit))) {
            while (cursor.moveToNext()) {
                ListenRecord record = new ListenRecord();
                record.setId(cursor.getString(0));
                record.setBookId(cursor.getString(1));
                record.setTime(cursor.getLong(2));
                list.add(record);
            }
        }
        return list;
    }

    public static synchronized void deleteRecords(List<ListenRecord> records) {
        for (ListenRecord record : records) {
            // The record table has no key, so a row is matched on both id and time; every stored
            // row sharing that pair is removed together.
            db().delete("record", "id IS ? AND time = ?",
                    new String[] {record.getId(), String.valueOf(record.getTime())});
        }
    }

    public static synchronized void cleanRecords() {
        db().delete("record", "time < ?", new String[] {String.valueOf(System.currentTimeMillis() - KEEP_MILLIS)});
    }

    public static synchronized void insertReport(ListenEndReport report) {
        ContentValues values = new ContentValues();
        values.put("book_id", report.getBookId());
        values.put("chapter_id", report.getChapterId());
        values.put("duration", report.getDuration());
        values.put("time", report.getTime());
        // SQLiteDatabase.insert returns the new _id, or -1 when the insert fails; a report holding
        // -1 later deletes nothing.
        report.rowId = db().insert("end_report", null, values);
    }

    public static synchronized List<ListenEndReport> queryReports(int limit) {
        List<ListenEndReport> list = new ArrayList<>();
        // Ordering by the autoincrement _id gives the reports in the order they were inserted.
        try (Cursor cursor = db().query("end_report", new String[] {"_id", "book_id", "chapter_id", "duration", "time"},
                null, null, null, null, "_id", String.valueOf(limit))) {
            while (cursor.moveToNext()) {
                ListenEndReport report = new ListenEndReport();
                report.rowId = cursor.getLong(0);
                report.setBookId(cursor.getString(1));
                report.setChapterId(cursor.getString(2));
                report.setDuration(cursor.getLong(3));
                report.setTime(cursor.getLong(4));
                list.add(report);
            }
        }
        return list;
    }

    public static synchronized int countReports() {
        try (Cursor cursor = db().rawQuery("SELECT COUNT(*) FROM end_report", null)) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    /** The number of rows deleted. */
    public static synchronized int deleteReports(List<ListenEndReport> reports) {
        int count = 0;
        for (ListenEndReport report : reports) {
            // The sum counts only rows actually found, so it can be less than the list size if
            // some were already deleted or cleaned.
            count += db().delete("end_report", "_id = ?", new String[] {String.valueOf(report.rowId)});
        }
        return count;
    }

    public static synchronized void cleanReports() {
        // Rows exactly KEEP_MILLIS old survive; only strictly older times are dropped.
        db().delete("end_report", "time < ?", new String[] {String.valueOf(System.currentTimeMillis() - KEEP_MILLIS)});
    }

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, "listen.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE record (id TEXT, book_id TEXT, time INTEGER)");
            // AUTOINCREMENT keeps _id values from being reused after deletes, so a stale rowId can
            // never match a newer report.
            db.execSQL("CREATE TABLE end_report (_id INTEGER PRIMARY KEY AUTOINCREMENT, book_id TEXT,"
                    + " chapter_id TEXT, duration INTEGER, time INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
