package com.baidu.shucheng.ui.listen.db;

/** How much of an episode's file has arrived: bytes downloaded of its total size. */
public class DownloadProgress {
    private final String chapterId;
    private final long downloadedSize;
    private final long totalSize;

    public DownloadProgress(String chapterId, long downloadedSize, long totalSize) {
        this.chapterId = chapterId;
        this.downloadedSize = downloadedSize;
        this.totalSize = totalSize;
    }

    public String getChapterId() {
        return chapterId;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public long getTotalSize() {
        return totalSize;
    }
}
