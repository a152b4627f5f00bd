package com.baidu.shucheng91.bookread.text;

import android.os.SystemClock;
import android.util.Pair;

/**
 * Counts how long the reader reads: from start (or restart) while not stopped; a user action
 * after more than five idle minutes starts a new stretch, so an untouched reader does not count.
 * getDurations gives (when the session started, milliseconds read).
 */
public class ReadingTimeTracker {
    private static final long IDLE_LIMIT = 5 * 60 * 1000L;
    private static final ReadingTimeTracker INSTANCE = new ReadingTimeTracker();

    private String bookId;
    private long sessionStart;
    private long stretchStart = -1;
    private long lastAction;
    private long readMillis;
    private boolean stopped = true;

    public static ReadingTimeTracker getInstance() {
        return INSTANCE;
    }

    public synchronized void setBookId(String bookId) {
        if (bookId == null ? this.bookId != null : !bookId.equals(this.bookId)) {
            this.bookId = bookId;
            readMillis = 0;
            sessionStart = System.currentTimeMillis();
        }
    }

    public synchronized void start() {
        long now = SystemClock.elapsedRealtime();
        if (sessionStart == 0) {
            sessionStart = System.currentTimeMillis();
        }
        stopped = false;
        stretchStart = now;
        lastAction = now;
    }

    /** Ends the current stretch and starts a new one (e.g. after reading aloud ended). */
    public synchronized void restart() {
        closeStretch(SystemClock.elapsedRealtime());
        start();
    }

    public synchronized void stop() {
        closeStretch(SystemClock.elapsedRealtime());
        stopped = true;
    }

    public synchronized void setStopped(boolean stopped) {
        if (stopped) {
            stop();
        } else if (this.stopped) {
            start();
        }
    }

    /** A page turn or touch: reading goes on (after a long idle time, a new stretch begins). */
    public synchronized void onUserAction() {
        long now = SystemClock.elapsedRealtime();
        if (stopped) {
            return;
        }
        if (now - lastAction > IDLE_LIMIT) {
            closeStretchAt(lastAction);
            stretchStart = now;
        }
        lastAction = now;
    }

    private void closeStretch(long now) {
        if (!stopped && stretchStart >= 0) {
            closeStretchAt(Math.min(now, lastAction + IDLE_LIMIT));
        }
    }

    private void closeStretchAt(long end) {
        if (stretchStart >= 0 && end > stretchStart) {
            readMillis += end - stretchStart;
        }
        stretchStart = -1;
    }

    /** (session start, wall clock ms; milliseconds read so far). */
    public synchronized Pair<Long, Long> getDurations() {
        long read = readMillis;
        if (!stopped && stretchStart >= 0) {
            long now = SystemClock.elapsedRealtime();
            read += Math.min(now, lastAction + IDLE_LIMIT) - stretchStart;
        }
        return new Pair<>(sessionStart, read);
    }
}
