package com.baidu.shucheng91.download;

import com.nd.net.task.TaskController;

/**
 * Callbacks of a download, and cancelling one by its task id.
 */
public class DownloadCallbacks {

    /** Stops the download with this task id. */
    public static void cancel(int taskId) {
        TaskController.getInstance().cancel(taskId, null);
    }

    /**
     * Told how a download goes: its task id when it starts, its progress in tenths of a percent
     * (0..1000), then either the result with the file's MD5 or the error.
     */
    public abstract static class ProgressListener<T> {

        public void onTaskCreated(int taskId) {
        }

        public void onProgress(int progress) {
        }

        public abstract void onComplete(T result, String md5);

        public abstract void onError(int statusCode, Exception e);
    }
}
