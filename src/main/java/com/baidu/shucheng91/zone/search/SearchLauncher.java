package com.baidu.shucheng91.zone.search;

import android.content.Context;

import com.baidu.shucheng91.zone.SearchActivity;

/** Opens the search page (with a keyword, or empty). */
public class SearchLauncher {

    public static void open(Context context, String keyword) {
        SearchActivity.start(context, keyword);
    }
}
