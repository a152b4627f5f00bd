/*
 * Reads and writes the cached cards. get opens one Room database for the whole process on first
 * use and wraps it in a new DAO on each call. getRecords reads a page's rows with a raw query, and
 * replace deletes and rewrites them inside one transaction.
 */
package com.baidu.shucheng.modularize.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.Room;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * The page cache's queries on PageCacheDB's PageRecord table: the cards of a page in the order
 * stored, and a page's cards replaced at once. Not for the main thread.
 */
public class PageRecordDao {

    /**
     * Shared by every DAO and built lazily inside the synchronized get, so only one database is
     * opened.
     */
    private static PageCacheDB database;

    private final PageCacheDB db;

    public PageRecordDao(PageCacheDB db) {
        this.db = db;
    }

    public static synchronized PageRecordDao get(Context context) {
        if (database == null) {
            // The application context keeps the database from holding on to an activity.
            database = Room.databaseBuilder(context.getApplicationContext(), PageCacheDB.class, "page_cache.db").build();
        }
        return new PageRecordDao(database);
    }

    public List<PageRecord> getRecords(String pageId) {
        List<PageRecord> records = new ArrayList<>();
        // Ordering by rowid gives insertion order, which replace makes the list order, so cards
        // come back in the page's order.
        Cursor cursor = db.query("SELECT pageId, cardId, cardKey, cardContent FROM PageRecord WHERE pageId = ? ORDER BY rowid",
                new Object[] {pageId});
        try {
            while (cursor.moveToNext()) {
                records.add(new PageRecord(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3)));
            }
        } finally {
            cursor.close();
        }
        return records;
    }

    public void replace(String pageId, List<PageRecord> records) {
        SupportSQLiteDatabase sql = db.getOpenHelper().getWritableDatabase();
        db.beginTransaction();
        try {
            // Deleting first drops cards the new list no longer has.
            sql.delete("PageRecord", "pageId = ?", new Object[] {pageId});
            for (PageRecord record : records) {
                ContentValues values = new ContentValues();
                values.put("pageId", record.pageId);
                values.put("cardId", record.cardId);
                values.put("cardKey", record.cardKey);
                values.put("cardContent", record.cardContent);
                // The primary key is pageId with cardId, so of two records with the same cardId
                // the later one stays.
                sql.insert("PageRecord", SQLiteDatabase.CONFLICT_REPLACE, values);
            }
            // Without this mark, endTransaction rolls back both the delete and the inserts.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
