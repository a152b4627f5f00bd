package com.baidu.shucheng.ui.cloud;

import java.util.HashMap;
import java.util.Map;

/**
 * Drafts of notes the user began and left: kept for this run of the app, keyed by the chapter,
 * the start of the marked text and the note's sign (buildKey).
 */
public class NoteCacheManager {
    private static final NoteCacheManager instance = new NoteCacheManager();

    private final Map<String, String> drafts = new HashMap<>();

    public static NoteCacheManager getInstance() {
        return instance;
    }

    public static String buildKey(String chapterId, int start, String sign) {
        return chapterId + "_" + start + "_" + sign;
    }

    public synchronized String get(String key) {
        return drafts.get(key);
    }

    public synchronized void put(String key, String text) {
        drafts.put(key, text);
    }

    public synchronized void remove(String key) {
        drafts.remove(key);
    }

    /** The drafts live in memory for this run only: there is nothing stored to read again. */
    public static void refresh() {
    }
}
