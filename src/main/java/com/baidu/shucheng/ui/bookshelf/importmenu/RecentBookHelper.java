/*
 * Returns the last-read book's name from the reading history, reading the database once and then
 * serving the result from ImportMenuCache until it is invalidated.
 */
package com.baidu.shucheng.ui.bookshelf.importmenu;

import android.database.Cursor;
import android.text.TextUtils;

import com.baidu.shucheng91.bookread.data.ReadHistoryDb;
import com.baidu.shucheng91.bookshelf.BookNames;
import com.nd.android.pandareaderlib.util.Logger;

/** The name of the book read last, for the import menu's "recently read" row. */
public class RecentBookHelper {

    /** Empty when nothing was read yet. */
    public static String getRecentText() {
        String cached = ImportMenuCache.getRecentText();
        // An empty result is cached as well, so a failed or empty read is not retried until
        // invalidate.
        if (cached != null) {
            return cached;
        }
        String text = readRecentText();
        ImportMenuCache.putRecentText(text);
        return text;
    }

    private static String readRecentText() {
        ReadHistoryDb history = new ReadHistoryDb();
        Cursor cursor = null;
        try {
            history.open();
            cursor = history.queryAll();
            if (cursor != null && cursor.moveToFirst()) {
                // Uses the first row's column 3; when that is empty, column 1 goes through
                // BookNames.getDisplayName.
                String name = cursor.getString(3);
                return TextUtils.isEmpty(name) ? BookNames.getDisplayName(cursor.getString(1)) : name;
            }
        } catch (Exception e) {
            Logger.e(e);
        } finally {
            // This runs on every path, including the early return and a caught exception.
            history.closeCursor(cursor);
            history.close();
        }
        return "";
    }
}
