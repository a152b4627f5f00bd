package com.baidu.shucheng91.bookread.data;

import android.database.Cursor;

import com.nd.android.pandareaderlib.util.Logger;

/** A look at the reading history while a shelf book is opened. */
public class BookReadSession {
    private ReadHistoryDb history;

    public void start() {
        history = new ReadHistoryDb();
        history.open();
    }

    /** The book at path was read to its end. */
    public boolean wasCompleted(String path) {
        if (history == null) {
            return false;
        }
        Cursor cursor = null;
        try {
            cursor = history.queryAll();
            while (cursor.moveToNext()) {
                if (path.equals(cursor.getString(1))) {
                    return cursor.getInt(8) >= 100;
                }
            }
        } catch (Exception e) {
            Logger.e(e);
        } finally {
            history.closeCursor(cursor);
        }
        return false;
    }

    public void close() {
        if (history != null) {
            history.close();
            history = null;
        }
    }
}
