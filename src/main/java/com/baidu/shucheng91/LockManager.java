package com.baidu.shucheng91;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Named locks shared across the app (e.g. "downloadChapter" + book id: a book's chapter download
 * and the reader opening the same chapters wait for each other).
 */
public class LockManager {
    private static final LockManager INSTANCE = new LockManager();
    private final Map<String, Lock> locks = new HashMap<>();

    public static LockManager getInstance() {
        return INSTANCE;
    }

    /** The lock of that name (the same object for the same name). */
    public synchronized Lock getLock(String name) {
        Lock lock = locks.get(name);
        if (lock == null) {
            lock = new ReentrantLock();
            locks.put(name, lock);
        }
        return lock;
    }

    private static final java.util.Set<String> locked = new java.util.HashSet<>();

    /** Marks the name as being worked on under its lock (set before taking it, cleared after). */
    public static void setLocked(String name, boolean isLocked) {
        synchronized (locked) {
            if (isLocked) {
                locked.add(name);
            } else {
                locked.remove(name);
            }
        }
    }

    public static boolean isLocked(String name) {
        synchronized (locked) {
            return locked.contains(name);
        }
    }
}
