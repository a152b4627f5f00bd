/*
 * Hands out executors and runs tasks off the main thread: a cached pool serves every
 * background-run name, a pool of four serves io(), and newExecutor builds pools the caller owns.
 * Every thread is a daemon named after its pool with a running number. The run methods all go
 * through execute.
 */
package com.baidu.shucheng.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's background threads. All the "run in background" names share one pool of worker
 * threads; postOnUi runs on the main thread.
 */
public class ThreadUtils {

    /**
     * A cached pool has no upper bound on threads: it adds one per task when none is idle and ends
     * threads left idle for sixty seconds.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(factory("worker"));
    /**
     * At most four threads; further tasks wait in the pool's unbounded queue.
     */
    private static final ExecutorService IO = Executors.newFixedThreadPool(4, factory("io"));
    /**
     * Made lazily in postOnUi under the class lock.
     */
    private static Handler mainHandler;

    private static ThreadFactory factory(final String name) {
        // Each factory has its own counter, so each newExecutor call names its threads from 1
        // again, e.g. single-1.
        final AtomicInteger count = new AtomicInteger();
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, name + "-" + count.incrementAndGet());
                // Daemon threads do not hold the process open, so a task still running at exit is
                // cut off.
                thread.setDaemon(true);
                return thread;
            }
        };
    }

    /**
     * These three getters return the same pool, so shutting it down through any one stops all
     * background-run callers.
     */
    public static ExecutorService getExecutor() {
        return EXECUTOR;
    }

    public static ExecutorService getBackgroundExecutor() {
        return EXECUTOR;
    }

    public static ExecutorService getTaskExecutor() {
        return EXECUTOR;
    }

    public static ExecutorService io() {
        return IO;
    }

    /** A new single-thread executor of the caller's own. */
    public static ExecutorService newExecutor() {
        return Executors.newSingleThreadExecutor(factory("single"));
    }

    public static ExecutorService newExecutor(int threads) {
        // Counts of zero or below are raised to one, so newExecutor(0) gives a single-thread pool.
        return Executors.newFixedThreadPool(Math.max(threads, 1), factory("pool"));
    }

    public static void execute(Runnable runnable) {
        // A null task is dropped silently instead of reaching the pool.
        if (runnable != null) {
            EXECUTOR.execute(runnable);
        }
    }

    public static void post(Runnable runnable) {
        execute(runnable);
    }

    public static void runAsync(Runnable runnable) {
        execute(runnable);
    }

    public static void runInBackground(Runnable runnable) {
        execute(runnable);
    }

    public static void runOnBackground(Runnable runnable) {
        execute(runnable);
    }

    public static void runOnWorker(Runnable runnable) {
        execute(runnable);
    }

    public static void postOnUi(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        // The handler is made once, on first use, on the main looper whichever thread calls.
        synchronized (ThreadUtils.class) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }
        mainHandler.post(runnable);
    }
}
