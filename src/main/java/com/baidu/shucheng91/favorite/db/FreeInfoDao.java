/*
 * Stores each FreeInfo as Gson JSON in a private SharedPreferences file, keyed by book id and user
 * id. insert replaces any earlier record for the same pair, and query rebuilds that record or
 * returns null.
 */
package com.baidu.shucheng91.favorite.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.shucheng91.ApplicationInit;
import com.google.gson.Gson;

/** The free periods kept on the device, one record per book and user. */
public class FreeInfoDao {
    private static final String PREFS = "free_info";

    public static FreeInfo query(String bookId, String userId) {
        String json = prefs().getString(key(bookId, userId), null);
        return json == null ? null : new Gson().fromJson(json, FreeInfo.class);
    }

    public static void insert(FreeInfo info) {
        // apply updates the in-memory preferences at once, so a query right after sees the new
        // record.
        prefs().edit().putString(key(info.getBookId(), info.getUserId()), new Gson().toJson(info)).apply();
    }

    public static void delete(String bookId, String userId) {
        prefs().edit().remove(key(bookId, userId)).apply();
    }

    private static String key(String bookId, String userId) {
        // Book "12" and user "a" give the key "12|a".
        return bookId + "|" + userId;
    }

    private static SharedPreferences prefs() {
        return ApplicationInit.baseContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
