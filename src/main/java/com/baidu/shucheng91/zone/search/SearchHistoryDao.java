package com.baidu.shucheng91.zone.search;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.netprotocol.SearchHotKeyBean;
import com.baidu.shucheng91.ApplicationInit;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The hot keywords of the last successful pull, kept in the app's settings so that the search page
 * shows them at once next time.
 */
public class SearchHistoryDao {
    private static final String PREFS = "search_hot_keys";
    private static final String KEY = "hot_keys";

    private SharedPreferences prefs = ApplicationInit.baseContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);

    /** The stored hot keywords containing filter (all with a null filter). */
    public List<SearchHotKeyBean.SearchHotKey> query(String filter) {
        List<SearchHotKeyBean.SearchHotKey> stored = new Gson().fromJson(prefs.getString(KEY, "[]"),
                new TypeToken<List<SearchHotKeyBean.SearchHotKey>>() {
                }.getType());
        List<SearchHotKeyBean.SearchHotKey> out = new ArrayList<>();
        if (stored != null) {
            for (SearchHotKeyBean.SearchHotKey key : stored) {
                if (filter == null || (key.getText() != null && key.getText().contains(filter))) {
                    out.add(key);
                }
            }
        }
        return out;
    }

    public void delete() {
        prefs.edit().remove(KEY).commit();
    }

    public void insert(List<SearchHotKeyBean.SearchHotKey> keys) {
        List<SearchHotKeyBean.SearchHotKey> all = query(null);
        all.addAll(keys);
        prefs.edit().putString(KEY, new Gson().toJson(all)).commit();
    }

    public void close() {
    }
}
