/*
 * Downloads the batches of items handed to submit on one daemon thread, so batches run one after
 * another in the order they were submitted. For each item it checks that the task is still active
 * and reports the start. It then fetches the item, building "ndc" items from their segments and
 * fetching others with one HTTP download, reports the result to DownloadManager and frees the
 * item's scheduler keys. An item of an inactive task is only freed. When the batch ends, the
 * callback gets the task id as text.
 */
package com.baidu.shucheng.ui.download.task;

import android.text.TextUtils;

import com.baidu.shucheng.ui.download.DownloadManager;
import com.baidu.shucheng.ui.download.DownloadScheduler;
import com.baidu.shucheng.ui.download.db.DownloadItem;
import com.baidu.shucheng.ui.download.db.DownloadSegment;
import com.baidu.shucheng.ui.download.db.DownloadTask;
import com.nd.android.pandareaderlib.util.Logger;

import io.reactivex.functions.Consumer;

import lib.core.net.http.HttpRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fetches the batches that DownloadScheduler hands over, one batch after another on its own
 * thread: each item into its file ("ndc" items segment by segment), then tells DownloadManager
 * how the task stands and the scheduler that the keys are free.
 */
public class TaskManager {

    /**
     * A single thread keeps all downloads serial; as a daemon thread it does not keep the process
     * alive.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "download-tasks");
        thread.setDaemon(true);
        return thread;
    });

    public static TaskManager getInstance() {
        return Holder.INSTANCE;
    }

    public void submit(TaskRequest request, List<DownloadItem> items, Consumer<String> callback) {
        worker.execute(() -> {
            for (DownloadItem item : items) {
                // Checked before every item, so a task that stops being active halts at its next
                // item while that item's keys are still freed.
                if (!DownloadManager.isActive(request.getTaskId())) {
                    release(request, item);
                    continue;
                }
                DownloadManager.onItemStarted(request.getTaskId());
                boolean done = TextUtils.equals(request.getType(), "ndc") ? fetchSegments(item) : fetchItem(item);
                DownloadManager.onItemFinished(item, done);
                // Freed after the result is reported, whether the fetch succeeded or not, so the
                // scheduler can hand the keys out again.
                release(request, item);
            }
            try {
                // The id goes out as a String, so task 42 becomes "42". An exception from the
                // callback is logged and does not escape the worker.
                callback.accept(String.valueOf(request.getTaskId()));
            } catch (Exception e) {
                Logger.e(e);
            }
        });
    }

    private static void release(TaskRequest request, DownloadItem item) {
        // The keys freed depend on the type: each segment's key for "ndc", the item's own key
        // otherwise.
        if (TextUtils.equals(request.getType(), "ndc")) {
            for (DownloadSegment segment : DownloadManager.getSegments(item.getTaskId(), item.getIndex())) {
                DownloadScheduler.getInstance().releaseKey(segment.getKey());
            }
        } else {
            DownloadScheduler.getInstance().releaseKey(item.getKey());
        }
    }

    private static boolean fetchItem(DownloadItem item) {
        int status = new HttpRequest(item.getUrl()).download(new File(item.getPath()), item.getIndex(), null);
        // Any 2xx status counts as success, so 206 passes while 304 or 404 fails.
        return status >= 200 && status < 300;
    }

    /** The segments are fetched in order and appended to the item's file. */
    private static boolean fetchSegments(DownloadItem item) {
        File target = new File(item.getPath());
        File parent = target.getParentFile();
        if (parent != null) {
            // The mkdirs result is ignored; if the folder is missing, opening the stream throws
            // and the method returns false.
            parent.mkdirs();
        }
        // Opening the stream truncates any earlier file, so a retry always rebuilds the item from
        // its first segment.
        try (OutputStream out = new FileOutputStream(target)) {
            for (DownloadSegment segment : DownloadManager.getSegments(item.getTaskId(), item.getIndex())) {
                try (InputStream in = DownloadManager.create(com.baidu.shucheng.ui.download.HttpMethod.get)
                        .getStream(segment.getUrl())) {
                    if (in == null) {
                        // A null stream is turned into an IOException so it takes the same path as
                        // a network failure.
                        throw new IOException("no segment " + segment.getKey());
                    }
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                }
                // Reported only after the segment's bytes are written; a failure in a later
                // segment still deletes the whole file.
                DownloadManager.onSegmentFinished(segment);
            }
            return true;
        } catch (IOException e) {
            // The partial file is removed, so a failed item leaves no half-written file behind.
            target.delete();
            return false;
        }
    }

    /**
     * The holder class is initialised on the first getInstance call, and class initialisation
     * creates the instance exactly once.
     */
    private static class Holder {
        private static final TaskManager INSTANCE = new TaskManager();
    }
}
