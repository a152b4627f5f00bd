package com.baidu.shucheng.ui.bookshelf.cache;

import com.baidu.shucheng.ui.bookshelf.BookFileItem;

import java.util.HashMap;
import java.util.Map;

/** What the shelf read about each of its files (title, size...), by path; cleared when files change. */
public class ShelfCache {
    private static final Map<String, BookFileItem> items = new HashMap<>();

    public static synchronized BookFileItem get(String path) {
        return items.get(path);
    }

    public static synchronized void put(String path, BookFileItem item) {
        items.put(path, item);
    }

    public static synchronized void clear() {
        items.clear();
    }
}
