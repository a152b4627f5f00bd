package com.baidu.pandareader.engine.ad.cache;

import com.baidu.pandareader.engine.ad.AdItem;

import java.util.LinkedHashMap;
import java.util.Map;

/** The in-page ads loaded for each ad place (by place number), in loading order. */
public class AdCache {
    private static final Map<Integer, AdCache> caches = new LinkedHashMap<>();
    private final Map<Object, AdItem> items = new LinkedHashMap<>();

    public static synchronized AdCache getInstance(int place) {
        AdCache cache = caches.get(place);
        if (cache == null) {
            cache = new AdCache();
            caches.put(place, cache);
        }
        return cache;
    }

    public synchronized void put(Object key, AdItem item) {
        items.put(key, item);
    }

    /** A copy of the place's ads by key. */
    public synchronized Map<Object, AdItem> getAll() {
        return new LinkedHashMap<>(items);
    }

    public synchronized void clear() {
        items.clear();
    }
}
