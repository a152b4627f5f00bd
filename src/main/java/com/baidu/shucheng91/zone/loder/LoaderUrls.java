package com.baidu.shucheng91.zone.loder;

import android.net.Uri;
import android.text.TextUtils;

/** Reads a chapter download link. */
public class LoaderUrls {

    /**
     * The key the link's load is kept under (ChapterLoaderManager): the book's id ("bookid"
     * parameter), else its "key" parameter, else the last part of its path; null for an empty link.
     */
    public static String extractKey(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Uri uri = Uri.parse(url);
        String key = uri.isHierarchical() ? uri.getQueryParameter("bookid") : null;
        if (TextUtils.isEmpty(key) && uri.isHierarchical()) {
            key = uri.getQueryParameter("key");
        }
        if (TextUtils.isEmpty(key)) {
            key = uri.getLastPathSegment();
        }
        return key;
    }
}
