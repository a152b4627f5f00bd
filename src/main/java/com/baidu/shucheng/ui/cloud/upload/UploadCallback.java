/*
 * Callback contract reporting when an upload is queued, started, progressing, succeeded or failed,
 * each call carrying the upload key.
 */
package com.baidu.shucheng.ui.cloud.upload;

public interface UploadCallback<T> {

    void onStart(String key);

    void onProgress(String key, long progress, long total);

    void onSuccess(String key, T response);

    void onError(String key, String errorMessage);

    void onQueued(String key);

}
