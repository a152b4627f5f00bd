package com.baidu.shucheng91.bookread.cover;

import android.text.TextUtils;

import com.baidu.shucheng91.common.image.ImageLoader;

/**
 * Covers of books shown on pages: a book's cover is fetched into the image cache as soon as a page
 * shows it, so that its shelf entry and reader find it there.
 */
public class BookCoverCache {

    public static void saveCover(String bookId, String coverUrl) {
        if (TextUtils.isEmpty(bookId) || TextUtils.isEmpty(coverUrl)) {
            return;
        }
        ImageLoader.getInstance().loadImage(null, coverUrl, 0, null);
    }
}
