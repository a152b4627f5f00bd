/*
 * Process-wide string cache: callers build a composite key with buildKey, then put and get values
 * under it through the single lazily created instance, and drop entries with remove or clear.
 */
package com.baidu.shucheng91.bookread.text;

import java.util.HashMap;
import java.util.Map;

public class KeyValueCache {
    private static volatile KeyValueCache instance;
    private Map<String, String> map = new HashMap<String, String>(1);

    private KeyValueCache() {
    }

    public static KeyValueCache getInstance() {
        // Double-checked locking: the volatile field lets calls after the first skip the lock once
        // the instance exists.
        if (instance == null) {
            synchronized (KeyValueCache.class) {
                if (instance == null) {
                    instance = new KeyValueCache();
                }
            }
        }
        return instance;
    }

    public void put(String key, String result) {
        map.put(key, result);
    }

    public String get(String key) {
        return map.get(key);
    }

    public static String buildKey(String left, int index, String c) {
        // Example: buildKey("a", 3, "b") gives "a_3_b".
        return left + "_" + index + "_" + c;
    }

    public void clear() {
        map.clear();
    }

    public void remove(String key) {
        if (map.containsKey(key)) {
            map.remove(key);
        }
    }
}
