package lib.download.core.task;

import lib.http.client.core.HttpError;

/** Hears one download task, by its key, on the main thread. */
public interface DownloadListener {

    void onDownloadProgress(String key, long max, long progress);

    /** The server answered an HTTP error. */
    void onDownloadFailed(String key, HttpError error);

    /** The download broke off (no connection, no space, cancelled). */
    void onDownloadError(String key);

    void onDownloadComplete(String key);
}
