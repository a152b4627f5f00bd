package com.baidu.shucheng.ui.download;

/**
 * Hears how a book's download stands: its status text (DownloadTask.STATUS_*) and items done
 * out of all.
 */
public interface DownloadListener {
    void onDownloadProgress(String status, long process, long total);
}
