package com.baidu.shucheng91.zone.novelzone;

import com.baidu.shucheng91.favorite.FavoriteHelper;

import java.util.HashMap;
import java.util.Map;

/** An online book's chapter zone: how many chapters its catalogue has (kept per book until cleared). */
public class NovelZone {

    private static final Map<String, NovelZone> CACHE = new HashMap<>();

    private final String bookId;

    private NovelZone(String bookId) {
        this.bookId = bookId;
    }

    /** The book's zone (one per book while the cache holds it). */
    public static synchronized NovelZone get(String bookId) {
        NovelZone zone = CACHE.get(bookId);
        if (zone == null) {
            zone = new NovelZone(bookId);
            CACHE.put(bookId, zone);
        }
        return zone;
    }

    /** Forgets every book's zone (after a change of account the catalogues are fetched again). */
    public static synchronized void clearCache() {
        CACHE.clear();
    }

    /** The chapters the book's kept catalogue lists. */
    public int getChapterCount() {
        return FavoriteHelper.getChapterCount(bookId);
    }
}
