/*
 * Runs one font download hand-off off the main thread. It registers the entry in the screen's
 * download list, then asks the download service helper to start it with the screen's listener.
 */
package com.baidu.shucheng91.setting.Typeface;

import com.baidu.shucheng91.common.ToastUtil;
import com.baidu.shucheng91.download.DownloadData;

/** Hands a font's download to the download service, followed by the screen's download listener. */
class TypefaceDownloadThread extends Thread {

    private final TypefaceActivity activity;
    private final DownloadData data;

    TypefaceDownloadThread(TypefaceActivity activity, DownloadData data) {
        this.activity = activity;
        this.data = data;
    }

    @Override
    public void run() {
        // The activity lock keeps the list creation and the add from interleaving with the
        // listener's removal.
        synchronized (activity) {
            if (activity.downloadDataList == null) {
                activity.downloadDataList = new java.util.ArrayList<>();
            }
            activity.downloadDataList.add(data);
        }
        // With no helper, or when it refuses, the entry is withdrawn so the listener never handles
        // it, and the main thread closes the waiting sign and shows the failure toast.
        if (activity.downloadServiceHelper == null || !activity.downloadServiceHelper.startDownload(data, activity.downloadListener)) {
            synchronized (activity) {
                activity.downloadDataList.remove(data);
            }
            activity.handler.post(() -> {
                activity.hideWaiting();
                ToastUtil.show(com.baidu.shucheng91.R.string.typeface_download_failed);
            });
        }
    }
}
