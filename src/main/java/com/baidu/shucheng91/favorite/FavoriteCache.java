package com.baidu.shucheng91.favorite;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The book ids the reader holds as favourites while it runs; the settings menu keeps such a book
 * in portrait.
 */
public class FavoriteCache {
    private static final Set<String> BOOK_IDS = Collections.synchronizedSet(new HashSet<>());

    public static boolean isFavorite(String bookId) {
        return bookId != null && BOOK_IDS.contains(bookId);
    }

    public static void add(String bookId) {
        if (bookId != null) {
            BOOK_IDS.add(bookId);
        }
    }
}
