/*
 * Process-wide cache of small integer results grouped under an outer key. An LruCache keeps a few
 * groups, each a HashMap from item key to Integer, and evicting a group drops all of its items. An
 * enabled flag travels with the cache, and clear() also resets it to false.
 */
package com.baidu.shucheng91.bookread.text;

import android.util.LruCache;

import java.util.HashMap;

public class ReadResultCache {
    private static volatile ReadResultCache instance;
    /**
     * The capacity of 5 counts groups, because LruCache's default size for each entry is 1.
     */
    private LruCache<String, HashMap<String, Integer>> cache = new LruCache<String, HashMap<String, Integer>>(5);
    private boolean enabled;

    private ReadResultCache() {
    }

    public static ReadResultCache getInstance() {
        if (instance == null) {
            synchronized (ReadResultCache.class) {
                if (instance == null) {
                    instance = new ReadResultCache();
                }
            }
        }
        return instance;
    }

    public Integer getResult(String key, String itemKey) {
        HashMap<String, Integer> map = cache.get(key);
        if (map != null) {
            return map.get(itemKey);
        }
        return null;
    }

    /**
     * Both a missing item and an evicted or never-created group read as absent here and as null in
     * getResult.
     */
    public boolean hasResult(String key, String itemKey) {
        HashMap<String, Integer> map = cache.get(key);
        if (map != null) {
            Integer integer = map.get(itemKey);
            return integer != null;
        }
        return false;
    }

    public void setResult(String key, String itemKey, int value) {
        HashMap<String, Integer> map = cache.get(key);
        // A missing group is created and inserted first, which may evict the least recently used
        // group; putFlag does the same.
        if (map == null) {
            map = new HashMap<>();
            cache.put(key, map);
        }
        map.put(itemKey, value);
    }

    public void putFlag(String key, String itemKey, boolean flag) {
        HashMap<String, Integer> map = cache.get(key);
        if (map == null) {
            map = new HashMap<>();
            cache.put(key, map);
        }
        // Flags are stored as 1 for true and 2 for false, so getResult gives null for an unset
        // flag and 1 or 2 otherwise.
        map.put(itemKey, flag ? 1 : 2);
    }


    public void clear() {
        cache.evictAll();
        enabled = false;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
