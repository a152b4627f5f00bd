/*
 * Starts each download on a worker thread and forwards its callbacks to the listener through a
 * main-looper Handler, so the listener always runs on the main thread. RUNNING maps the caller's
 * task key to the id the download layer reports in onTaskCreated. remove reads that id to cancel,
 * and completion or error drops it. Every map access is synchronized on RUNNING because callbacks
 * arrive off the main thread.
 */
package lib.download.core.task;

import android.os.Handler;
import android.os.Looper;

import com.baidu.shucheng.util.ThreadUtils;
import com.baidu.shucheng91.download.DownloadCallbacks;
import com.baidu.shucheng91.download.NetworkUtils;

import lib.http.client.core.HttpError;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs download tasks on the worker pool (NetworkUtils.download into the task's save path) and
 * tells their listener on the main thread; progress is reported in tenths of a percent (max 1000).
 */
public class DownloadManager {

    /**
     * Holds one id per key. A second start with the same key overwrites the first id, and
     * whichever of the two ends first removes the key.
     */
    private static final Map<String, Integer> RUNNING = new HashMap<>();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void start(final DownloadTask task, final DownloadListener listener) {
        final String key = task.getTaskKey();
        ThreadUtils.execute(() -> NetworkUtils.getInstance().download(task.getDownloadUrl(), task.getSavePath(), false,
                new DownloadCallbacks.ProgressListener<Integer>() {
                    @Override
                    public void onTaskCreated(int taskId) {
                        synchronized (RUNNING) {
                            RUNNING.put(key, taskId);
                        }
                    }

                    @Override
                    public void onProgress(int progress) {
                        // The max is fixed at 1000, so a progress of 250 means a quarter done.
                        MAIN.post(() -> listener.onDownloadProgress(key, 1000, progress));
                    }

                    @Override
                    public void onComplete(Integer result, String md5) {
                        finished(key);
                        MAIN.post(() -> listener.onDownloadComplete(key));
                    }

                    @Override
                    public void onError(int statusCode, Exception e) {
                        finished(key);
                        // A positive status becomes an HTTP failure carrying that code and the
                        // exception's text ("null" when e is null). Zero or negative codes go to
                        // onDownloadError.
                        if (statusCode > 0) {
                            MAIN.post(() -> listener.onDownloadFailed(key, new HttpError(statusCode, String.valueOf(e))));
                        } else {
                            MAIN.post(() -> listener.onDownloadError(key));
                        }
                    }
                }, -1));
    }

    /** Stops the task with that key if it runs. */
    public static void remove(String key) {
        Integer taskId;
        synchronized (RUNNING) {
            taskId = RUNNING.remove(key);
        }
        // A key whose task has not reported its id yet, or has already ended, finds nothing, so
        // nothing is cancelled. The cancel itself runs outside the lock.
        if (taskId != null) {
            DownloadCallbacks.cancel(taskId);
        }
    }

    private static void finished(String key) {
        synchronized (RUNNING) {
            RUNNING.remove(key);
        }
    }
}
