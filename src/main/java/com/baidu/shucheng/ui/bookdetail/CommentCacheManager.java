/*
 * Keeps one comment draft per book in a private preferences file, stored as JSON under the book
 * id; get parses it back, save overwrites it and remove deletes it.
 */
package com.baidu.shucheng.ui.bookdetail;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.netprotocol.CommentCacheBean;
import com.baidu.shucheng91.ApplicationInit;
import com.google.gson.Gson;

/**
 * Comment drafts by book id, kept in the app's preferences as JSON.
 */
public class CommentCacheManager {

    private static final String PREFS = "comment_drafts";

    private static SharedPreferences prefs() {
        return ApplicationInit.baseContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static CommentCacheBean get(String bookId) {
        // String.valueOf turns a null id into the key "null", so null ids share one entry. get
        // returns null when no draft is stored.
        String json = prefs().getString(String.valueOf(bookId), null);
        return json == null ? null : new Gson().fromJson(json, CommentCacheBean.class);
    }

    public static void save(String bookId, CommentCacheBean bean) {
        // apply() writes to disk asynchronously; a get straight after it still sees the new value
        // in memory.
        prefs().edit().putString(String.valueOf(bookId), new Gson().toJson(bean)).apply();
    }

    public static void remove(String bookId) {
        prefs().edit().remove(String.valueOf(bookId)).apply();
    }
}
