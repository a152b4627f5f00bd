package com.baidu.shucheng91.bookread.ndb.downloader;

/**
 * The older TXT chapter downloader. This version downloads through DownloadManagerService and
 * starts no separate TXT downloader, so none is ever running.
 */
public final class TxtDownloaderService {

    private TxtDownloaderService() {
    }

    public static boolean isRunning() {
        return false;
    }
}
