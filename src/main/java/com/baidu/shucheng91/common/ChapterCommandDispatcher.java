package com.baidu.shucheng91.common;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Commands for chapters (by chapter id or page tag) posted by the style forms; cancel drops the
 * one pending under a key.
 */
public class ChapterCommandDispatcher {
    private static ChapterCommandDispatcher instance;

    private final Map<String, Bundle> pending = new HashMap<String, Bundle>();

    public static synchronized ChapterCommandDispatcher getInstance() {
        if (instance == null) {
            instance = new ChapterCommandDispatcher();
        }
        return instance;
    }

    public synchronized void postCommand(String key, Bundle command) {
        if (key != null) {
            pending.put(key, command);
        }
    }

    /** The command pending under the key, or null. */
    public synchronized Bundle getCommand(String key) {
        return key != null ? pending.get(key) : null;
    }

    public synchronized void cancel(String key) {
        if (key != null) {
            pending.remove(key);
        }
    }
}
