/*
 * Passes each upload report on to the caller's callback, when one was given. When an upload ends,
 * whether it succeeded or failed, finish first clears its record, removes the task and starts the
 * queue again. Because finish runs before the caller hears of the success or error, the caller
 * already finds the task gone from UploadManager.
 */
package com.baidu.shucheng.ui.cloud.upload;

import com.baidu.shucheng.ui.cloud.UploadRepository;

/**
 * Passes each report on to the caller's callback (if any); when an upload ends, done or failed, it
 * leaves the queue and the next one starts.
 */
class UploadCallbackWrapper implements UploadCallback<Object> {

    private final UploadCallback<Object> callback;

    @SuppressWarnings("unchecked")
    UploadCallbackWrapper(UploadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onStart(String key) {
        if (callback != null) {
            callback.onStart(key);
        }
    }

    @Override
    public void onProgress(String key, long progress, long total) {
        if (callback != null) {
            callback.onProgress(key, progress, total);
        }
    }

    @Override
    public void onSuccess(String key, Object response) {
        finish(key);
        if (callback != null) {
            callback.onSuccess(key, response);
        }
    }

    @Override
    public void onError(String key, String errorMessage) {
        finish(key);
        if (callback != null) {
            callback.onError(key, errorMessage);
        }
    }

    @Override
    public void onQueued(String key) {
        if (callback != null) {
            callback.onQueued(key);
        }
    }

    private static void finish(String key) {
        // The ended upload leaves UploadRepository and UploadManager before UploadController.start
        // runs, so start sees it already gone.
        UploadRepository.deleteRecord(key);
        UploadManager.removeTask(key);
        UploadController.start();
    }
}
