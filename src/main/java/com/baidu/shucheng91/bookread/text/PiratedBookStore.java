/*
 * Persists per-book pirated-directory records in a private SQLite database named "PiratedBookDB".
 * Callers go through the lazily created singleton and call saveRecord. saveRecord opens a fresh
 * PiratedBookDb, which creates the PiratedBook table if needed. It then either upserts the book's
 * link and message or deletes the book's rows, and closes the database in finally. Failures are
 * logged or swallowed rather than thrown, so callers get no result back.
 */
package com.baidu.shucheng91.bookread.text;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.util.Utils;

import com.nd.android.pandareaderlib.util.Logger;

public class PiratedBookStore {
    /**
     * This is volatile so the double-checked lock in getInstance sees a fully built instance. The
     * second null check inside the lock stops two threads that both passed the first check from
     * each creating one.
     */
    private static volatile PiratedBookStore instance;

    public static PiratedBookStore getInstance() {
        if (instance == null) {
            synchronized (PiratedBookStore.class) {
                if (instance == null) {
                    instance = new PiratedBookStore();
                }
            }
        }
        return instance;
    }
    public void saveRecord(String id, boolean hasPiratedDirectory, String link, String msg) {
        PiratedBookDb db = null;
        try {
            // An empty or null id is dropped before any database is opened; the finally block
            // still runs, but db is null then.
            if (TextUtils.isEmpty(id)) {
                return;
            }
            // A new helper is built and opened on every call, and the return value of open is not
            // checked. If openOrCreateDatabase throws, database stays null and upsert or
            // deleteRecord return false.
            db = new PiratedBookDb(ApplicationInit.baseContext);

            db.open();

            // 为true时写入或更新数据库中的记录；为false时删除数据库中的记录
            if (hasPiratedDirectory) {
                db.upsert(id, link, msg);
            }else {
                //删除记录
                db.deleteRecord(id);
            }
        } catch (Exception e) {
            Logger.logError(e);
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Inner helper that holds one SQLiteDatabase between open and close.
     */
    class PiratedBookDb {
        Context context;


        public SQLiteDatabase database = null;

        public PiratedBookDb(Context context) {
            super();
            this.context = context;
        }

        /**
         * Opens or creates the database in private mode and makes sure the three-column table
         * exists; returns false after logging if either step throws.
         */
        public synchronized boolean open() {
            try {
                database = context.openOrCreateDatabase("PiratedBookDB", Context.MODE_PRIVATE, null);
                // The table has no key or unique constraint on BookId, which is why upsert looks
                // for an existing row itself.
                String sqlTable = "CREATE TABLE IF NOT EXISTS "
                        + "PiratedBook" + " ("
                        + "BookId" + " VARCHAR, "
                        + "Link" + " VARCHAR, "
                        + "Msg" + " VARCHAR"
                        + ");";
                database.execSQL(sqlTable);
            } catch (Exception e) {
                Logger.logError(e);
                return false;
            }
            return true;
        }

        public void close() {
            if (database != null && database.isOpen()) {
                try {
                    database.close();
                } catch(Exception e) {
                    Logger.logError(e);
                }
            }
        }

        public boolean upsert(String bookId, String link, String msg) {
            if (database == null) {
                return false;
            }
            Cursor cursor = null;
            try {
                ContentValues values = new ContentValues();
                values.put("BookId", bookId);
                values.put("Link", link);
                values.put("Msg", msg);
                if (values.size() > 0) {
                    // Counts the rows stored for the id. A count above zero updates every matching
                    // row in place; zero inserts a new one. A book saved before therefore keeps
                    // its row instead of gaining another.
                    String sql = "select count("
                                + "BookId"
                                + ") from "
                                + "PiratedBook" + " "
                                + "Where" + " "
                                + "BookId" + " = ?;";
                    cursor = database.rawQuery(sql, new String[]{ bookId });
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        int count = cursor.getInt(0);
                        if (count > 0) {
                            database.update("PiratedBook", values, "BookId=?", new String[]{ bookId });
                        } else {
                            database.insert("PiratedBook", null, values);
                        }
                    }
                }
            } catch (Exception e) {
                Logger.logError(e);
                return false;
            } finally {
                // The cursor is closed on both the success and the failure path.
                closeCursor(cursor);
            }
            // Only a successful upsert reaches this; an exception returns false before app data is
            // marked as changed, and deleteRecord never marks it.
            Utils.setDataChanged(true, context);
            return true;
        }

        public boolean deleteRecord(String bookId) {
            if (database == null) {
                return false;
            }
            try {
                // Errors here are swallowed without logging and reported only as false.
                this.database.execSQL("Delete FROM " + "PiratedBook" + " " + "where" + " " + "BookId" + " = ?;", new String[]{bookId});
            } catch (Exception e) {
                return false;
            }
            return true;
        }

        /**
         * Errors while closing are logged at debug level only.
         */
        public void closeCursor(Cursor cursor) {
            if (cursor != null && !cursor.isClosed()) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    Logger.logDebug(e);
                }
            }

        }
    }
}
