package com.baidu.shucheng91.bookread.epub;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.shucheng91.ApplicationInit;

/** What the reader keeps about the EPUB book last opened: its chapter count (chapterCountKey). */
public class EpubConfig {
    public static final String chapterCountKey = "epub_chapter_count";
    public static final SharedPreferences prefs =
            ApplicationInit.baseContext.getSharedPreferences("epub_config", Context.MODE_PRIVATE);
}
