package com.baidu.shucheng91.bookread.cartoon.download;

import com.baidu.shucheng91.bookread.cartoon.purchase.PurchaseManager;

/** Whether a comic's chapters are being downloaded (free ones through DownloadQueue, bought ones). */
public class DownloadStatus {

    public static boolean isDownloading(String bookId) {
        return DownloadQueue.getInstance().isDownloading(bookId)
                || PurchaseManager.getInstance().isDownloading(bookId);
    }
}
