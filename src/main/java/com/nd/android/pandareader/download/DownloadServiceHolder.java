package com.nd.android.pandareader.download;

/**
 * Which download service a DownloadManager works for: {@code get}, the app's own.
 */
public enum DownloadServiceHolder {
    get
}
