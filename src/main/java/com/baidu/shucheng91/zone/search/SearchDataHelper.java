package com.baidu.shucheng91.zone.search;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.baidu.shucheng.ui.bookshelf.db.BookFileRecord;
import com.baidu.shucheng91.ApplicationInit;
import com.baidu.shucheng91.bookshelf.BookShelfDao;
import com.baidu.shucheng91.favorite.FavoriteBook;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The search page's data: the keywords searched before (newest first, at most MAX_HISTORY, kept
 * in the app's settings) and the books on the shelf (path -> FavoriteBook).
 */
public class SearchDataHelper {
    private static final String PREFS = "search_history";
    private static final String KEY = "keywords";
    static final int MAX_HISTORY = 10;

    private static SharedPreferences prefs() {
        return ApplicationInit.baseContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static List<String> load() {
        List<String> list = new Gson().fromJson(prefs().getString(KEY, "[]"), new TypeToken<List<String>>() {
        }.getType());
        return list == null ? new ArrayList<String>() : list;
    }

    /** The kind of the shelf book at path as the detail screens take it: 2 a comic (.ndc), else 0 a book. */
    public static int resolveSource(String path) {
        return path != null && path.toLowerCase().endsWith(".ndc") ? 2 : 0;
    }

    /** The keywords searched before that contain filter (all with a null or empty filter). */
    public static String[] getHistory(String filter) {
        List<String> out = new ArrayList<>();
        for (String keyword : load()) {
            if (TextUtils.isEmpty(filter) || keyword.contains(filter)) {
                out.add(keyword);
            }
        }
        return out.toArray(new String[0]);
    }

    /** Puts the keyword first (once) and drops the oldest beyond MAX_HISTORY. */
    public static void saveHistory(String keyword) {
        List<String> list = load();
        list.remove(keyword);
        list.add(0, keyword);
        while (list.size() > MAX_HISTORY) {
            list.remove(list.size() - 1);
        }
        prefs().edit().putString(KEY, new Gson().toJson(list)).apply();
    }

    public static void clearHistory() {
        prefs().edit().remove(KEY).apply();
    }

    /** Adds every book file recorded on the shelf, by its path. */
    public static void fillShelfBooks(Map<String, FavoriteBook> books) {
        for (BookFileRecord record : BookShelfDao.getAllFileRecords()) {
            if (record.getPath() != null && new File(record.getPath()).isFile()) {
                books.put(record.getPath(), new FavoriteBook(record.getPath(), record.getBookId(), "", 0));
            }
        }
    }
}
