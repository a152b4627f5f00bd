package com.baidu.shucheng.ui.bookshelf;

import android.os.SystemClock;

/** When the shelf last started listing its files. */
public class ShelfLoadTracker {
    private static long startTime;

    public static void start() {
        startTime = SystemClock.elapsedRealtime();
    }

    /** Milliseconds since the last start. */
    public static long elapsed() {
        return SystemClock.elapsedRealtime() - startTime;
    }
}
