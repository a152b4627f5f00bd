/*
 * Runs one HandlerThread for shelf background work, started lazily and kept for the life of the
 * process.
 */
package com.baidu.shucheng.ui.bookshelf;

import android.os.Handler;
import android.os.HandlerThread;

/** The shelf's background thread; start() starts it once. */
public class Worker {

    private static HandlerThread thread;
    private static Handler handler;

    public static synchronized void start() {
        // Being synchronized with a null check means repeated or concurrent calls still start
        // exactly one thread.
        if (thread == null) {
            thread = new HandlerThread("shelf-worker");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
    }
}
