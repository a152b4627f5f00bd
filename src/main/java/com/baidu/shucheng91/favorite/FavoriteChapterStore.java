package com.baidu.shucheng91.favorite;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.baidu.shucheng91.ApplicationInit;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The chapters of each book that the user has bought, kept on the device by book id as ids
 * separated by commas.
 */
public class FavoriteChapterStore {

    private static final String PREFS = "bought_chapters";

    /** The bought chapter ids of the book, separated by commas ("" when none). */
    public static String getChapterIds(String bookId) {
        if (TextUtils.isEmpty(bookId)) {
            return "";
        }
        return prefs().getString(bookId, "");
    }

    /** Adds ids to the book's bought chapters (each kept once). */
    public static void saveChapterIds(String bookId, List<String> ids) {
        if (TextUtils.isEmpty(bookId) || ids == null || ids.isEmpty()) {
            return;
        }
        Set<String> all = new LinkedHashSet<>();
        String old = getChapterIds(bookId);
        if (!old.isEmpty()) {
            for (String id : old.split(",")) {
                all.add(id);
            }
        }
        for (String id : ids) {
            if (!TextUtils.isEmpty(id)) {
                all.add(id);
            }
        }
        prefs().edit().putString(bookId, TextUtils.join(",", all)).apply();
    }

    /** Bought chapters of the book are kept on the device. */
    public static boolean hasRecord(String bookId) {
        return !getChapterIds(bookId).isEmpty();
    }

    private static SharedPreferences prefs() {
        return ApplicationInit.baseContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
