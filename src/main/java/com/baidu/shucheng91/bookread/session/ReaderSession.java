package com.baidu.shucheng91.bookread.session;

import android.os.Handler;
import android.os.Looper;

/**
 * The online book being read now, and the work still running for it (page downloads): a screen
 * that closes waits for that work to end.
 */
public class ReaderSession {
    public interface TaskCallback {
        void onTasksFinished();
    }

    private static final ReaderSession INSTANCE = new ReaderSession();

    private boolean active;
    private String bookId;
    private int tasks;
    private TaskCallback waiting;

    public static ReaderSession getInstance() {
        return INSTANCE;
    }

    public synchronized void setActive(boolean active) {
        this.active = active;
    }

    public synchronized boolean isActive() {
        return active;
    }

    public synchronized void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public synchronized String getBookId() {
        return bookId;
    }

    public synchronized void startTask() {
        tasks++;
    }

    /** Ends a task; the last one to end answers a screen that waits (on the main thread). */
    public void endTask() {
        final TaskCallback callback;
        synchronized (this) {
            tasks = Math.max(0, tasks - 1);
            if (tasks > 0 || waiting == null) {
                return;
            }
            callback = waiting;
            waiting = null;
            release();
        }
        new Handler(Looper.getMainLooper()).post(callback::onTasksFinished);
    }

    public synchronized boolean hasPendingTask() {
        return tasks > 0;
    }

    public synchronized void waitForTask(TaskCallback callback) {
        waiting = callback;
    }

    /** The book is closed. */
    public synchronized void release() {
        active = false;
        bookId = null;
    }

    /** Work for the book is still running (the reader waits for it on exit). */
    public boolean needsSync() {
        return hasPendingTask();
    }

    /** waitForTask under the magazine reader's name; answered at once when no work is left. */
    public void sync(TaskCallback callback) {
        synchronized (this) {
            if (tasks > 0) {
                waitForTask(callback);
                return;
            }
        }
        new Handler(Looper.getMainLooper()).post(callback::onTasksFinished);
    }

    /** release under the magazine reader's name. */
    public void clear() {
        release();
    }
}
