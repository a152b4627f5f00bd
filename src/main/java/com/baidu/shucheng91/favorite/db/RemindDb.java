package com.baidu.shucheng91.favorite.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.shucheng91.ApplicationInit;
import com.google.gson.Gson;

/** The free-period reminders kept on the device, one per book and user. */
public class RemindDb {
    private static final String PREFS = "remind_info";

    public static RemindRecord find(String bookId, String userId) {
        String json = prefs().getString(bookId + "|" + userId, null);
        return json == null ? null : new Gson().fromJson(json, RemindRecord.class);
    }

    /** Sets the notify state of the book's reminder (1: shown); no reminder, nothing to change. */
    public static void update(String bookId, String userId, int notifyState) {
        RemindRecord record = find(bookId, userId);
        if (record != null) {
            record.setNotifyState(notifyState);
            prefs().edit().putString(bookId + "|" + userId, new Gson().toJson(record)).apply();
        }
    }

    private static SharedPreferences prefs() {
        return ApplicationInit.baseContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
