/*
 * Keeps the live upload tasks in a concurrent map keyed by request key. enqueue() registers a task
 * and kicks UploadController. The controller then pulls the current task back through
 * currentTask(), which blocks on the repository's current key. Cancelling marks the request
 * cancelled so the controller skips it. Once a key is in the map, later enqueues of it only report
 * onQueued again.
 */
package com.baidu.shucheng.ui.cloud.upload;

import com.baidu.shucheng.ui.cloud.UploadRepository;
import com.baidu.shucheng.util.ThreadUtils;

import io.reactivex.schedulers.Schedulers;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class UploadManager {

    private static Map<String, UploadTask> tasks = new ConcurrentHashMap<>();

    public static void enqueue(UploadRequest request, UploadCallback callback) {
        if (callback != null) {
            // Fires even when the key is already queued, so a duplicate enqueue is still reported
            // as queued.
            callback.onQueued(request.getKey());
        }
        if (!tasks.containsKey(request.getKey())) {
            tasks.put(request.getKey(), createTask(request, callback));
            UploadController.start();
        }
    }

    public static UploadTask currentTask() {
        try {
            // Blocks the calling thread until the repository yields the current key on the
            // background executor; any failure there returns null instead of a task.
            String key = UploadRepository.getCurrentKey().subscribeOn(Schedulers.from(ThreadUtils.getBackgroundExecutor())).toFuture().get();
            return tasks.get(key);
        } catch (Exception e) {
            return null;
        }
    }

    public static void cancel(String key) {
        UploadTask task = tasks.remove(key);
        if (task == null) {
            return;
        }
        final UploadRequest request = task.getRequest();
        if (request == null) {
            return;
        }
        // Cancelling only sets the flag; the controller checks it before running the steps.
        request.setCancelled(true);
    }

    private static UploadTask createTask(UploadRequest request, UploadCallback callback) {
        final UploadTask task = new UploadTask();
        task.setRequest(request);
        // The wrapper is built even for a null callback, so tasks made here always have a non-null
        // getCallback().
        task.setCallback(new UploadCallbackWrapper(callback));
        return task;
    }

    public static void cancelAll() {
        UploadController.stop();
        // Iterates a snapshot so that cancel() can remove entries from the live map during the
        // loop.
        final Map<String, UploadTask> copy = new ConcurrentHashMap<>(tasks);
        for (Map.Entry<String, UploadTask> e : copy.entrySet()) {
            cancel(e.getKey());
        }
        tasks.clear();
    }

    static void removeTask(String key) {
        tasks.remove(key);
    }

}
